// Stand-in for the Pollfish survey SDK: not served by the registries here, and its surveys come from Pollfish's servers, which can't be had here.
package com.pollfish.interfaces;

import com.pollfish.classes.SurveyInfo;

public interface PollfishReceivedSurveyListener {

    void onPollfishSurveyReceived(SurveyInfo surveyInfo);
}
