package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest extends GameTest {
    // Job: start. startGame waited for the main menu (4); it came from the startup load (3),
    // which read the tank table and the mission table.
    @Test
    public void startReachesMainMenuThroughLoading() throws Exception {
        assertEquals(3, GameCanvas.getPreviousScene());
        assertNotNull(BattleController.tankStats);
        assertEquals(0, GameCanvas.findMissionIndex((short) 0));
    }
}
