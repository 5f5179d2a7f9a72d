/*
 * Callback that receives the tip count, machine gold and total gold whenever GoldManager publishes
 * them.
 */
package com.talrator.freegames.config;

public interface GoldListener {
    void onTipCountChanged(int count);
    void onMachineGoldChanged(int amount);
    void onTotalGoldChanged(int amount);
}
