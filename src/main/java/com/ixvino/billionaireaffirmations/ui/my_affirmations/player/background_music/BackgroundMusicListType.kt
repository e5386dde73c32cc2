/*
 * Holds the generic List<BackgroundMusic> type so Gson can parse the server's JSON array.
 */
package com.ixvino.billionaireaffirmations.ui.my_affirmations.player.background_music

import com.google.gson.reflect.TypeToken

class BackgroundMusicListType : TypeToken<List<BackgroundMusic>>()
