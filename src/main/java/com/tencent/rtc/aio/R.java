package com.tencent.rtc.aio;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131886164;

        private string() {
        }
    }
}
