package com.talrator.freegames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import org.junit.Test;

public class StartTest extends AppTestBase {
    @Test
    public void registrationShowsCounters() {
        MainActivity activity = startAs("ada@example.com");
        assertNotNull(AppHelper.getUser());
        TextView gold = activity.findViewById(R.id.toolbar_gold);
        System.out.println("gold=" + gold.getText() + " tip=" + ((TextView) activity.findViewById(R.id.toolbar_tip)).getText());
    }
}
