package com.music.download.promaoniapps;

public class Constant {

    public static final String SERVER = "http://203.0.113.10/pro/settings.json";

    /* Flurry analytics key */
    public static final String FLURRYID = "YOUR_FLURRY_API_KEY";

    /* if you want to customise to show download folder in external storage*/
    public static final Boolean CUSTOM_DOWNLOAD_FOLDER = false;
    public static final String DOWNLOAD_FOLDER = "Download";
}
