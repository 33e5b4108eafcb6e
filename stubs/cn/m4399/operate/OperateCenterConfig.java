/*
 * Stand-in for the operate-center SDK's configuration (the maker's sign-in, billing and gift service is not
 * rebuilt here). The builder takes the app's settings, which the stand-in has no use for; build() hands the
 * config to SingleOperateCenter, which runs with it once init() is called.
 */
package cn.m4399.operate;

import android.content.Context;

public class OperateCenterConfig {
    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setDebugEnabled(boolean debugEnabled) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public Builder setSupportExcess(boolean supportExcess) {
            return this;
        }

        public Builder setGameKey(String gameKey) {
            return this;
        }

        public Builder setGameName(String gameName) {
            return this;
        }

        public OperateCenterConfig build() {
            OperateCenterConfig config = new OperateCenterConfig();
            SingleOperateCenter.getInstance().builtConfig = config;
            return config;
        }
    }
}
