// Stand-in for the Pollfish survey SDK: not served by the registries here, and its surveys come from Pollfish's servers, which can't be had here.
package com.pollfish.main;

import android.app.Activity;

import com.pollfish.interfaces.PollfishReceivedSurveyListener;

/**
 * No survey server answers here, so no survey ever arrives and the received-survey listener is
 * never called. There is no survey panel to open, so show() does nothing, and the key, user id
 * and mode settings change nothing.
 */
public class PollFish {

    private PollFish() {
    }

    public static void initWith(Activity activity, ParamsBuilder paramsBuilder) {
    }

    public static void show() {
    }

    public static class ParamsBuilder {

        public ParamsBuilder(String apiKey) {
        }

        public ParamsBuilder pollfishReceivedSurveyListener(PollfishReceivedSurveyListener listener) {
            return this;
        }

        public ParamsBuilder requestUUID(String uuid) {
            return this;
        }

        public ParamsBuilder releaseMode(boolean releaseMode) {
            return this;
        }

        public ParamsBuilder rewardMode(boolean rewardMode) {
            return this;
        }

        public ParamsBuilder build() {
            return this;
        }
    }
}
