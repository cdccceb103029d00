/*
 * Runs a timed drill where a square's name is shown and the player taps that square on a grid of
 * 64 text views. onCreate shades the grid and tags each child with its index. It also builds the
 * index-to-name table for the chosen side, optionally writes rank and file labels, and picks the
 * first target. clicked scores each tap and picks the next target. The clock made in onStart ends
 * the round by disabling the grid, saving the best result to shared preferences, showing an
 * interstitial ad if one has loaded, and revealing the end panel.
 */
package garvolor.chesscoordinates;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

public class gameActivity extends AppCompatActivity {
    GridLayout board;
    TextView square;
    TextView coordinate;
    /**
     * Grid index 0 to 63 of the square the player must tap, which is also that child's tag string.
     */
    int nextCoordinate;
    Random randomGenerator;
    /**
     * Correct taps this round; scoreTotal counts every tap, right or wrong.
     */
    int score;
    int scoreTotal;
    SharedPreferences bestScore;
    TextView time;
    LinearLayout gameEnd;
    MediaPlayer correct;
    MediaPlayer wrong;
    /**
     * Maps grid index to square name, in an order set by isDarkCoordinates.
     */
    String[] coordinates;
    /**
     * These static settings are shared by every game; showCoordinates and isDarkCoordinates are
     * read when a game is created, soundSelected on each tap.
     */
    public static boolean soundSelected=true;
    public static boolean showCoordinates=false;
    /**
     * True lays the board out from Black's side, so the top-left child is h1.
     */
    public static boolean isDarkCoordinates=true;
    InterstitialAd mInterstitialAd;
    CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //ad request
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // Once an ad is closed, loading starts for the next one so a later round can show it.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

        //initial media
        correct = MediaPlayer.create(this,R.raw.correct);
        wrong = MediaPlayer.create(this,R.raw.wrong);

        board=findViewById(R.id.board);
        gameEnd = findViewById(R.id.gameEnd);
        gameEnd.setVisibility(View.INVISIBLE);
        randomGenerator = new Random();
        coordinate = findViewById(R.id.coordinate);
        score=0;
        scoreTotal=0;
        bestScore = getSharedPreferences("garvolor.chesscoordinates", MODE_PRIVATE);
        // initialBoard must run before the target lookup below, because it sets the index tags
        // that findViewWithTag searches for.
        initialBoard();
        initialCoordinates();

        if(showCoordinates) {
            if (isDarkCoordinates) {
                showDarkCoordinates();
            } else {
                showWhiteCoordinates();
            }
        }
        nextCoordinate = randomGenerator.nextInt(64);
        square = board.findViewWithTag(Integer.toString(nextCoordinate));
        // The tag parsed back equals nextCoordinate, so this shows coordinates[nextCoordinate];
        // with the dark layout, index 0 shows "h1".
        coordinate.setText(coordinates[Integer.parseInt(square.getTag().toString())]);
    }

    @Override
    protected void onStart() {
        time =findViewById(R.id.time);
        // millisUntilFinished starts just below 31000, so the first tick shows 00:30 instead of
        // 00:31. Only the first start begins the clock; coming back to the game keeps it running.
        if(timer==null) timer=new CountDownTimer(31000,1000){
            public void onTick(long millisUntilFinished){
                // For example 29950 ms gives 29 seconds and 0 minutes, shown as "00:29" after both
                // parts are zero-padded.
                int seconds=(int)millisUntilFinished/1000;
                int minutes=seconds/60;
                seconds=seconds%60;
                String secs=Integer.toString(seconds);
                String mins=Integer.toString(minutes);
                if(seconds<=9)
                {
                    secs="0"+secs;
                }
                if(minutes<=9)
                {
                    mins="0"+mins;
                }
                time.setText(mins+":"+secs);
            }
            public void onFinish(){
                time.setText("00:00");
                timeDown();
                TextView yourScore = findViewById(R.id.yourScore);
                yourScore.setText("Your Score: "+score+"/"+scoreTotal);
                // Only a strictly higher correct count replaces the record, and its total is saved
                // with it so the pair stays matched; a new 12 against a stored 12 keeps the old
                // pair.
                if(bestScore.contains("bestScore")){
                    // Scores are stored as strings, so the old best is parsed back before
                    // comparing.
                    int temp=Integer.parseInt(bestScore.getString("bestScore",""));
                    if(score>temp){
                        bestScore.edit().putString("bestScore",Integer.toString(score)).apply();
                        bestScore.edit().putString("bestScoreTotal",Integer.toString(scoreTotal)).apply();
                    }
                }
                else{
                    bestScore.edit().putString("bestScore",Integer.toString(score)).apply();
                    bestScore.edit().putString("bestScoreTotal",Integer.toString(scoreTotal)).apply();
                }
                TextView bestScoreTextView = findViewById(R.id.bestScoreTextView);
                bestScoreTextView.setText("Best Score:"+bestScore.getString("bestScore","")+"/"+bestScore.getString("bestScoreTotal",""));
                // If no ad has finished loading yet, the round ends without one.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                gameEnd.setVisibility(View.VISIBLE);
            }

        }.start();
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // The clock and the sounds belong to this game; a new game makes its own.
        if(timer!=null) timer.cancel();
        correct.release();
        wrong.release();
        super.onDestroy();
    }

    public void initialBoard(){
        GridLayout board = findViewById(R.id.board);
        boolean white=false;
        for (int j = 1; j <=8; j++) {
            if (white==false)
                white=true;
            else
                white=false;
            for (int k = 1; k<= 8; k++) {
                // This works out to 8(j-1)+(k-1), so children are walked row by row in index
                // order; j=2, k=3 gives index 10.
                int place = (8*j)+(k-8);
                place--;
                TextView square = (TextView)board.getChildAt(place);
                square.setTextSize(10);
                square.setPadding(5,5,0,0);
                // The index tag is what clicked and the target lookup compare against.
                square.setTag(Integer.toString(place));
                // white flips at the start of every row, so row 1 makes index 0 light and row 2
                // makes index 8 dark, giving a checkerboard with a8 and h1 light as on a real board.
                boolean isDark=((white==true && place%2!=0) || (white==false && place%2==0));
                if(isDark){
                    square.setBackgroundResource(R.drawable.dark);
                    // The shade goes under a separate keyed tag, leaving the plain index tag
                    // intact.
                    square.setTag(R.string.squareColor,"dark");
                }
                else {

                    square.setBackgroundResource(R.drawable.white);
                    square.setTag(R.string.squareColor,"white");
                }
            }
        }
    }

    public void initialCoordinates(){
        coordinates = new String[64];
        int count =0;
        // The array order must match the grid's child order. The dark layout runs h1 to a1, then
        // h2 to a2, up to a8 at index 63. The other layout runs a8 to h8 down to h1 at index 63.
        if(isDarkCoordinates) {
            for (int j = 1; j <= 8; j++) {
                for (char k = 'h'; k >= 'a'; k--) {
                    String temp = String.valueOf(k) + Integer.toString(j);
                    coordinates[count] = temp;
                    count++;
                }
            }
        }
        else{
            for (int j = 8; j >= 1; j--) {
                for (char k = 'a'; k <= 'h'; k++) {
                    String temp = String.valueOf(k) + Integer.toString(j);
                    coordinates[count] = temp;
                    count++;
                }
            }
        }
    }

    public void showWhiteCoordinates(){
        board=findViewById(R.id.board);
        char h='a';
        boolean color=true;
        int z=8;
        for(int x=1;x<=8;x++) {
            // (x-8)+63 walks the bottom row, indices 56 to 63, labelling files a to h. The
            // newlines and spaces push each letter toward the lower right of its square.
            TextView square = (TextView) board.getChildAt((x-8)+63);
            String text =String.valueOf(h);
            square.setText("\n\n            "+text);
            if(color==false)
                square.setTextColor(0xFF669751);
            else
                square.setTextColor(0xFFEEEFD2);
            h++;
            // 8x-8 walks the left column 0, 8, up to 56, with ranks 8 down to 1. The rank is
            // prepended because index 56 already holds its file letter from this same pass, so it
            // reads "1" with the "a" below.
            square= (TextView)board.getChildAt((8*x)-8);
            text = Integer.toString(z);
            z--;
            text = text + square.getText().toString();
            square.setText(text);
            if(color)
                square.setTextColor(0xFF669751);
            else
                square.setTextColor(0xFFEEEFD2);
            // Flipping color each pass alternates the label colors along the row and column in
            // step with the alternating square shades.
            if(color==false)
                color=true;
            else
                color=false;

        }
    }

    public void showDarkCoordinates(){
        board=findViewById(R.id.board);
        // This mirrors showWhiteCoordinates for the dark layout, with files h to a along the
        // bottom and ranks 1 to 8 down the left. That matches initialCoordinates, so index 0 reads
        // h1 and index 56 reads h8.
        char h='h';
        boolean color=true;
        int z=1;
        for(int x=1;x<=8;x++) {
            TextView square = (TextView) board.getChildAt((x-8)+63);
            String text =String.valueOf(h);
            square.setText("\n\n            "+text);
            if(color==false)
                square.setTextColor(0xFF669751);
            else
                square.setTextColor(0xFFEEEFD2);
            h--;
            square= (TextView)board.getChildAt((8*x)-8);
            text = Integer.toString(z);
            z++;
            text = text + square.getText().toString();
            square.setText(text);
            if(color)
                square.setTextColor(0xFF669751);
            else
                square.setTextColor(0xFFEEEFD2);
            if(color==false)
                color=true;
            else
                color=false;

        }
    }

    public void clicked(View view){
        // The tapped view carries the index tag set in initialBoard, which is compared with the
        // target index.
        if(Integer.parseInt(view.getTag().toString())==nextCoordinate){
            score++;
            // seekTo(0) restarts the clip even if it is still playing from a quick earlier tap.
            if(soundSelected){ correct.seekTo(0); correct.start();}
        }
        else{
            if(soundSelected){ wrong.seekTo(0); wrong.start();}
        }
        scoreTotal++;
        // Each new target is drawn uniformly from all 64 squares, so it can repeat the previous
        // one.
        nextCoordinate = randomGenerator.nextInt(64);
        square = board.findViewWithTag(Integer.toString(nextCoordinate));
        coordinate.setText(coordinates[Integer.parseInt(square.getTag().toString())]);
        TextView scoreTextView = findViewById(R.id.score);
        scoreTextView.setText(score+"/"+scoreTotal);
    }

    public void timeDown(){
        // Making every square unclickable stops further taps from changing the score after the
        // final result is saved.
        for(int i=0;i<board.getChildCount();i++){
            TextView temp = (TextView)board.getChildAt(i);
            temp.setClickable(false);

        }
    }

    public void playAgain(View view){
        // This restarts with the same intent; the new instance builds its own board, clock and
        // sounds, while onDestroy cancels this one's clock.
        finish();
        startActivity(getIntent());
    }

    /**
     * Loads the next interstitial so that onFinish can show it if it is ready by then.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
