package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends GameTest {
    @Test
    public void startReachesMainMenuThroughLoading() throws Exception {
        // startGame waited for scene 4; the load went through logo scene 2 and loading scene 3.
        assertTrue(GameCanvas.getPreviousScene() == 3);
        assertTrue(Display.loadStringTable("/systemData/missionInfo.dat").length > 0);
    }
}
