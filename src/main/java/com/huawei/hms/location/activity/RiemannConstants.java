/*
 * Constants for the activity-recognition model: its file name and directory, the download-URL
 * request path and service identifiers, and preference keys for the model's name, save time and
 * version.
 */
package com.huawei.hms.location.activity;

import com.huawei.hms.location.activity.util.Un7zUtil;

import g6.a_2;

import java.io.File;

public class RiemannConstants {
    public static final String KIT_NAME = "Location";
    public static final String LOCATION_ACTIVITY_KIT = "Location-ACTIVITY-";
    public static final String MODEL_FILE_NAME = "Ml_Location.net";
    /**
     * Computed once when the class initializes, and ends with a separator so that a file name such
     * as MODEL_FILE_NAME can be appended directly.
     */
    public static final String MODEL_FILE_PATH = Un7zUtil.getFilePath(a_2.a()) + File.separator;
    // 7 days in milliseconds
    public static final long MODEL_SPECIFY_INTERVAL = 604800000;
    public static final String REQUEST_DOWNLOAD_FILE = "/location/v1/getFileDownloadUrl";
    public static final String SERVICE_TYPE = "activitityRecognition";
    public static final String SPLIT = "-";
    public static final String SP_MODEL_FILE_NAME = "spModelFileName";
    public static final String SP_MODEL_LAST_SAVE_TIME = "spModelLastTime";
    public static final String SP_MODEL_VERSION_NUM = "spModelVersionNum";
    public static final String SUB_TYPE = "01";
}
