/*
 * Gson model holding fourteen string values named after sound and animation events, with mp3 and
 * json suffixes, plus a donate value. It only carries these strings and performs no loading or
 * checking.
 */
package com.talrator.freegames.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SoundConfig {
    /**
     * Seven events have an mp3 key: up, alarm, connected, win, lose, down and start. Six have a
     * json key: alarm, wait, win, lose, up and down. So connected and start have only mp3, and
     * wait has only json.
     */
    @Expose
    @SerializedName("up_mp3")
    private String upMp3;

    @Expose
    @SerializedName("alarm_mp3")
    private String alarmMp3;

    @Expose
    @SerializedName("connected_mp3")
    private String connectedMp3;

    @Expose
    @SerializedName("win_mp3")
    private String winMp3;

    @Expose
    @SerializedName("lose_mp3")
    private String loseMp3;

    @Expose
    @SerializedName("down_mp3")
    private String downMp3;

    @Expose
    @SerializedName("alarm_json")
    private String alarmJson;

    @Expose
    @SerializedName("wait_json")
    private String waitJson;

    @Expose
    @SerializedName("win_json")
    private String winJson;

    @Expose
    @SerializedName("lose_json")
    private String loseJson;

    @Expose
    @SerializedName("up_json")
    private String upJson;

    @Expose
    @SerializedName("start_mp3")
    private String startMp3;

    @Expose
    @SerializedName("down_json")
    private String downJson;

    /**
     * donate is a string like the others and follows neither suffix pattern.
     */
    @Expose
    @SerializedName("donate")
    private String donate;

    /**
     * Every getter returns its field unchanged, which is null when the key is missing.
     */
    public String getAlarmJson() {
        return alarmJson;
    }

    public String getAlarmMp3() {
        return alarmMp3;
    }

    public String getConnectedMp3() {
        return connectedMp3;
    }

    public String getDonate() {
        return donate;
    }

    public String getDownJson() {
        return downJson;
    }

    public String getDownMp3() {
        return downMp3;
    }

    public String getLoseJson() {
        return loseJson;
    }

    public String getLoseMp3() {
        return loseMp3;
    }

    public String getStartMp3() {
        return startMp3;
    }

    public String getUpJson() {
        return upJson;
    }

    public String getUpMp3() {
        return upMp3;
    }

    public String getWaitJson() {
        return waitJson;
    }

    public String getWinJson() {
        return winJson;
    }

    public String getWinMp3() {
        return winMp3;
    }
}
