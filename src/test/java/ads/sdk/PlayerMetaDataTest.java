/*
 * Checks the player id limits of the PlayerMetaData builder, with the boundary at 65535
 * characters.
 */
package ads.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.util.Arrays;

public class PlayerMetaDataTest {

    /**
     * A string of exactly n characters, used to sit on each side of the limit.
     */
    private static String ofLength(int n) {
        char[] chars = new char[n];
        Arrays.fill(chars, 'a');
        return new String(chars);
    }

    @Test
    public void builderRefusesNullAndOverLongIds() {
        assertThrows(IllegalArgumentException.class, () -> new PlayerMetaData.Builder().setPlayerId(null));
        // One past the limit, 65536 characters, is refused.
        assertThrows(IllegalArgumentException.class, () -> new PlayerMetaData.Builder().setPlayerId(ofLength(65536)));

        PlayerMetaData data = new PlayerMetaData.Builder().setPlayerId(ofLength(65535)).setPlayerPayer(true).build();
        assertEquals(65535, data.params.get("playerid").length());
        // The payer flag is kept as the string true.
        assertEquals("true", data.params.get("player_payer"));
    }
}
