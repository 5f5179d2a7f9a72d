// Stand-in for the Pollfish survey SDK: not served by the registries here, and its surveys come from Pollfish's servers, which can't be had here.
package com.pollfish.classes;

/** A survey Pollfish has for the user. The app reads nothing from it. */
public class SurveyInfo {
}
