// Stand-in for Fast Android Networking (not served by any registry): the calls the app makes,
// done for real with HttpURLConnection on a worker thread, answered on the main thread.
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public final class AndroidNetworking {

    private AndroidNetworking() {
    }

    public static ANRequest.Builder get(String url) {
        return new ANRequest.Builder(url, "GET");
    }

    public static ANRequest.Builder post(String url) {
        return new ANRequest.Builder(url, "POST");
    }
}
