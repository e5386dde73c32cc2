/*
 * Slide data: an integer image, text, and optional button text that defaults to null.
 */
package com.ixvino.billionaireaffirmations.ui.home.slider

class SliderItem(
    val img: Int,
    val text: String,
    val btnText: String? = null
)
