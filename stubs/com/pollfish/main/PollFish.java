// Stand-in for the Pollfish survey SDK: not served by the registries here, and its surveys come from Pollfish's servers, which can't be had here.
package com.pollfish.main;

import android.app.Activity;

import com.pollfish.classes.SurveyInfo;
import com.pollfish.interfaces.PollfishReceivedSurveyListener;

/**
 * initWith starts Pollfish for an activity with the built params. No survey server answers here,
 * so a survey arrives only when a test delivers one ({@link Fake#deliverSurvey}); it goes to the
 * received-survey listener of the last initWith. There is no survey panel to open, so show() does
 * nothing, and the key, user id and mode settings change nothing.
 */
public class PollFish {

    private static ParamsBuilder params;

    private PollFish() {
    }

    public static void initWith(Activity activity, ParamsBuilder paramsBuilder) {
        params = paramsBuilder;
    }

    public static void show() {
    }

    public static class ParamsBuilder {

        private PollfishReceivedSurveyListener receivedSurveyListener;

        public ParamsBuilder(String apiKey) {
        }

        public ParamsBuilder pollfishReceivedSurveyListener(PollfishReceivedSurveyListener listener) {
            this.receivedSurveyListener = listener;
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

    /** Test hook (nothing in the app calls it): Pollfish's server side. */
    public static final class Fake {

        private Fake() {
        }

        /** A survey arrives for the last initWith; false when Pollfish was not started. */
        public static boolean deliverSurvey() {
            if (params == null) {
                return false;
            }
            if (params.receivedSurveyListener != null) {
                params.receivedSurveyListener.onPollfishSurveyReceived(new SurveyInfo());
            }
            return true;
        }
    }
}
