/*
 * Robolectric tests that start the chess-coordinates game from its launcher intent, tap board
 * squares with synthetic touches and move the main looper's clock forward to play out the timed
 * game. Settings live in static fields of gameActivity, so they are set before a launch and
 * restored after each test. The field started holds the controller of the latest launch, so
 * lifecycle calls in a test act only on the game started last. The ad classes resolve to the local
 * ad stubs.
 */
package garvolor.chesscoordinates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class gameActivityTest {
    /**
     * Overwritten by every launch, so after a second launch the first game can no longer be driven
     * through it.
     */
    private ActivityController<? extends gameActivity> started;

    @Before
    public void giveMediaInfo() {
        // The host plays no media by itself: each sound gets plain media info.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
    }

    @After
    public void resetSettings() {
        // These fields are static and outlive any activity, so restoring the values the tests
        // start from keeps one test's settings out of the next.
        gameActivity.soundSelected = true;
        gameActivity.showCoordinates = false;
        gameActivity.isDarkCoordinates = true;
    }

    /** Starts the app as Android does, from the launcher entry of the manifest. */
    private gameActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private gameActivity launch(Intent intent) throws Exception {
        // The class named in the intent decides what gets built, so the manifest's launcher entry
        // is what is under test; asSubclass throws ClassCastException if that class is not a
        // gameActivity.
        Class<?> activity = Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so the board and
        // clock exist on return.
        started = Robolectric.buildActivity(activity.asSubclass(gameActivity.class), intent).setup();
        return started.get();
    }

    private static TextView square(gameActivity game, int index) {
        // Board children are read by position, so index i is expected to be the square tagged with
        // i.
        return (TextView) game.board.getChildAt(index);
    }

    private static String text(gameActivity game, int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    private static void tap(View view) {
        // A full DOWN then UP pair at (1,1) is sent so touch handlers see a complete press; idling
        // afterwards runs whatever they posted to the main thread.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowMainLooper().idle();
    }

    private static void hit(gameActivity game) {
        tap(square(game, game.nextCoordinate));
    }

    private static void miss(gameActivity game) {
        // Index 63 wraps to 0, so the tapped square always differs from the target.
        tap(square(game, (game.nextCoordinate + 1) % 64));
    }

    private static void endGame() {
        // 31 seconds is one more than the 00:30 shown at start, so the game-over work has already
        // run when this returns.
        shadowMainLooper().idleFor(Duration.ofSeconds(31));
    }

    @Test
    public void startShowsBoardAndTarget() throws Exception {
        gameActivity game = launch();
        assertEquals(64, game.board.getChildCount());
        for (int i = 0; i < 64; i++) {
            // Index 1 gives rank 0 plus file 1, which is odd, so dark; index 9 gives 1 + 1 = 2, so
            // white.
            boolean dark = (i / 8 + i % 8) % 2 == 1;
            assertEquals(Integer.toString(i), square(game, i).getTag());
            assertEquals(dark ? "dark" : "white", square(game, i).getTag(R.string.squareColor));
        }
        assertEquals(game.coordinates[game.nextCoordinate], text(game, R.id.coordinate));
        assertEquals(View.INVISIBLE, game.gameEnd.getVisibility());
    }

    @Test
    public void hitScoresAndMissCountsOnlyInTotal() throws Exception {
        gameActivity game = launch();
        hit(game);
        assertEquals("1/1", text(game, R.id.score));
        assertTrue(game.correct.isPlaying());
        // A hit moves nextCoordinate, and the shown name must follow it.
        assertEquals(game.coordinates[game.nextCoordinate], text(game, R.id.coordinate));

        miss(game);
        assertEquals("1/2", text(game, R.id.score));
        assertTrue(game.wrong.isPlaying());
    }

    @Test
    public void clockCountsDownEachSecond() throws Exception {
        gameActivity game = launch();
        assertEquals("00:30", text(game, R.id.time));
        // 30 minus 21 leaves 9 seconds.
        shadowMainLooper().idleFor(Duration.ofSeconds(21));
        assertEquals("00:09", text(game, R.id.time));
    }

    @Test
    public void oneClockRunsPerGameAndStopsWhenTheGameIsLeft() throws Exception {
        gameActivity game = launch();
        shadowMainLooper().idleFor(Duration.ofSeconds(21));
        // 21 and then 12 seconds make 33, so 00:00 means a stop and restart neither reset the
        // clock to 00:30 nor left it stopped.
        started.pause().stop().restart().start().resume();
        shadowMainLooper().idleFor(Duration.ofSeconds(12));
        assertEquals("00:00", text(game, R.id.time));

        game = launch();
        started.pause().stop().destroy();
        endGame();
        // The panel stays hidden 31 seconds after destroy, so the clock must not outlive the
        // activity.
        assertEquals(View.INVISIBLE, game.gameEnd.getVisibility());
    }

    @Test
    public void gameEndShowsScoresAndStopsTaps() throws Exception {
        gameActivity game = launch();
        boolean[] shown = {false};
        // Replaces the game's interstitial with one that only records being shown; loadAd(null)
        // then marks it loaded in the stub.
        game.mInterstitialAd = new InterstitialAd(game) {
            @Override
            public void show() {
                shown[0] = true;
            }
        };
        game.mInterstitialAd.loadAd(null);
        hit(game);
        endGame();
        assertEquals("00:00", text(game, R.id.time));
        assertEquals("Your Score: 1/1", text(game, R.id.yourScore));
        assertEquals("Best Score:1/1", text(game, R.id.bestScoreTextView));
        assertTrue(shown[0]);
        assertEquals(View.VISIBLE, game.gameEnd.getVisibility());

        // Once the game is over a tap changes neither the shown score nor scoreTotal.
        hit(game);
        assertEquals("1/1", text(game, R.id.score));
        assertEquals(1, game.scoreTotal);
    }

    @Test
    public void bestScoreIsWrittenFirstKeptOnTieReplacedWhenHigher() throws Exception {
        gameActivity game = launch();
        endGame();
        // The best score survives relaunches, and the first finished game stores 0/0 even with
        // nothing scored.
        assertEquals("Best Score:0/0", text(game, R.id.bestScoreTextView));

        game = launch();
        miss(game);
        endGame();
        // 0/1 has as many hits as the stored 0/0, so the best stays 0/0; 1/2 below has more and
        // replaces it.
        assertEquals("Best Score:0/0", text(game, R.id.bestScoreTextView));

        game = launch();
        hit(game);
        miss(game);
        endGame();
        assertEquals("Best Score:1/2", text(game, R.id.bestScoreTextView));
    }

    @Test
    public void playAgainStartsNewGame() throws Exception {
        gameActivity game = launch();
        hit(game);
        endGame();
        // Child 2 of the game-end panel finishes this game and starts another, whose intent is
        // replayed through launch.
        game.gameEnd.getChildAt(2).performClick();
        assertTrue(game.isFinishing());
        gameActivity again = launch(shadowOf(game).getNextStartedActivity());
        assertEquals(0, again.score);
        assertEquals(View.INVISIBLE, again.gameEnd.getVisibility());
    }

    private void assertSide(String first, String last, String rankAtFirst, String labelAt56,
            String labelAt63) throws Exception {
        gameActivity game = launch();
        assertEquals(first, game.coordinates[0]);
        assertEquals(last, game.coordinates[63]);
        assertEquals(rankAtFirst, square(game, 0).getText().toString());
        assertEquals(labelAt56, square(game, 56).getText().toString());
        assertEquals(labelAt63, square(game, 63).getText().toString());
        // Both ends are light squares, so their labels are dark.
        assertEquals(0xFF669751, square(game, 0).getCurrentTextColor());
        assertEquals(0xFF669751, square(game, 63).getCurrentTextColor());
        assertEquals(game.coordinates[game.nextCoordinate], text(game, R.id.coordinate));
    }

    @Test
    public void edgeLabelsAndNamesMatchEachSide() throws Exception {
        gameActivity.showCoordinates = true;
        // With isDarkCoordinates true index 0 is h1 and 63 is a8; square 56 carries both its rank
        // 8 and its file h.
        assertSide("h1", "a8", "1", "8\n\n            h", "\n\n            a");
        gameActivity.isDarkCoordinates = false;
        assertSide("a8", "h1", "8", "1\n\n            a", "\n\n            h");
    }

    @Test
    public void soundOffPlaysNothing() throws Exception {
        gameActivity.soundSelected = false;
        gameActivity game = launch();
        hit(game);
        miss(game);
        assertFalse(game.correct.isPlaying());
        assertFalse(game.wrong.isPlaying());
    }

    @Test
    public void bannerLoadsAndClosedInterstitialRequestsNext() throws Exception {
        gameActivity game = launch();
        // Counts as loaded once the activity has passed the banner a request.
        assertTrue(((AdView) game.findViewById(R.id.adView)).isLoaded());
        assertTrue(game.mInterstitialAd.isLoaded());
        game.mInterstitialAd.show();
        // show() calls onAdClosed at once in the stub, so loaded again means the game's close
        // listener asked for the next ad.
        assertTrue(game.mInterstitialAd.isLoaded());
    }
}
