// Stand-in for the iFlytek auto-update SDK (not served here).
package com.iflytek.autoupdate;

public enum UpdateType { NoNeed }
