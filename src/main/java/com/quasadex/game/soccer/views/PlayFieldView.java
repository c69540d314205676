/*
 * Runs a soccer shooting game on a SurfaceView: an inner thread repeatedly locks the canvas, calls
 * updatePhysics and then doDraw, and posts the frame. Gestures reach that thread through a
 * GestureDetector. Scrolling aims and sets power or spin, a double tap shoots, and a press toggles
 * sound or, after game over, opens the score screen. The thread's mMode moves from READY to SHOOT
 * to an outcome state, whose frame timer ends in replaceBall, lossLife or levelUp. Mode changes,
 * surface size and gesture handling all lock on the SurfaceHolder, and help text changes only
 * through messages to mHandlerMain.
 */
package com.quasadex.game.soccer.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.quasadex.game.soccer.R;
import com.quasadex.game.soccer.activities.DisplayScoreActivity;
import com.quasadex.game.soccer.gears.Cache;
import com.quasadex.game.soccer.gears.TimeAttacker;
import com.quasadex.game.soccer.gears.Utils;
import com.quasadex.game.soccer.levels.Level;
import com.quasadex.game.soccer.levels.LevelManager;
import com.quasadex.game.soccer.managers.ScoreloopManager;
import com.quasadex.game.soccer.objects.Arrow;
import com.quasadex.game.soccer.objects.Ball;
import com.quasadex.game.soccer.objects.BallSelector;
import com.quasadex.game.soccer.objects.Dot;
import com.quasadex.game.soccer.objects.Goal;
import com.quasadex.game.soccer.objects.GoalKeeper;
import com.quasadex.game.soccer.objects.Target;
import com.quasadex.game.soccer.objects.Wall;
import com.quasadex.game.soccer.profiles.ProfileManager;
import com.quasadex.game.soccer.sounds.SoundButton;
import com.quasadex.game.soccer.sounds.SoundController;
import com.quasadex.game.soccer.sounds.SoundManager;

public class PlayFieldView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Holds all game state and the loop body; the first time it runs as its own Thread, and
     * afterwards it is wrapped as a Runnable in a new Thread.
     */
    private PlayFieldThread thread;
    /**
     * The Thread now running the loop, kept so surfaceDestroyed can join it.
     */
    private Thread loop;
    /**
     * Must be set through setHelp before any help message is handled, since every case of
     * mHandlerMain's switch dereferences it.
     */
    private TextView mHelp;
    private GestureDetector detector;
    private Animation mAnimationShow, mAnimationHide;

    /**
     * Built on the constructing thread, so the game thread can post here and have mHelp changed on
     * that thread rather than on its own.
     */
    private Handler mHandlerMain;

    /**
     * Message codes for mHandlerMain; senders post DISPLAY_HELP before SHOW_HELP so the queue sets
     * the text before the view becomes visible.
     */
    private static final int SHOW_HELP = 2;
    private static final int DISPLAY_HELP = 3;
    private static final int HIDE_HELP = 4;

    public PlayFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new LearnGestureListener());

        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        setKeepScreenOn(false);
        // Slides the help in from two of its own widths to the right of its place to its place,
        // over 500 ms.
        mAnimationShow = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 2.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mAnimationShow.setDuration(500);
        // Slides the help from its place to two of its own widths to the left, over 500 ms.
        mAnimationHide = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -2.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mAnimationHide.setDuration(500);
        // A Handler made without a Looper argument binds to the Looper of the thread that runs
        // this constructor.
        mHandlerMain = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case SHOW_HELP:
                    mHelp.setVisibility(View.VISIBLE);
                    mHelp.setAnimation(mAnimationShow);
                    mAnimationShow.start();
                    break;
                case HIDE_HELP:
                    mHelp.setAnimation(mAnimationHide);
                    mAnimationHide.start();
                    // The view is set to GONE right after the hide animation is started.
                    mHelp.setVisibility(View.GONE);
                    break;
                case DISPLAY_HELP:
                	// In training the text is picked by trainLevel as an index into mHelpTab,
                	// which has five entries, so trainLevel must be 0 to 4. On the Moon level the
                	// text is also turned white; on any other level the text stays as it was.
                	if (thread.mLevel.isTrain) {
                        mHelp.setText(thread.mHelpTab[thread.mLevel.trainLevel]);
                	} else if (thread.mLevel.index == LevelManager.levelMoon) {
                        mHelp.setText("Gravity on the Moon is much lower than it is on Earth");
                        mHelp.setTextColor(Color.WHITE);
                	}
                default:
                    break;
                }
            }
        };
        // Must come after mHandlerMain is assigned, because the thread's constructor runs
        // initBall, which may post to it. That constructor also casts the context to Activity and
        // reads the level from LevelManager, so both must be ready when the view is inflated.
        thread = new PlayFieldThread(holder, context, new Handler() {
            @Override
            public void handleMessage(Message m) {
            }
        });
    }

    /**
     * Passing false changes nothing. Passing true also changes later behaviour: goals call
     * timeAttackUp, the last lost life submits the score, and replaceBall stops restarting the
     * clock.
     */
    public void setTimeAttack(boolean isTimeAttack) {
    	if (isTimeAttack){
            thread.timeAttack = true;
            thread.startTimeAttack();
    	}
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        thread.setSurfaceSize(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A Thread can be started only once, so when the surface comes back the same loop goes on
        // in a new thread, unless the clock has ended the game and stopped it.
        if (thread.getState() == Thread.State.NEW) {
            loop = thread;
        } else if (thread.mMode == PlayFieldThread.STATE_GAME_OVER && thread.timeAttacker.time <= 0) {
            return;
        } else {
            // surfaceDestroyed cleared the flag, so it must be set again or the new thread's loop
            // would exit at once.
            thread.isRunning = true;
            loop = new Thread(thread);
        }
        // Starts a new loop only after the old one has been joined in surfaceDestroyed, so two
        // loops never draw on the same surface.
        loop.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        thread.isRunning = false;
        // Waits for the frame in progress, so that nothing draws on the surface once it is gone.
        try {
            loop.join();
        } catch (InterruptedException e) {
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes through the detector, which turns it into the onDown, onScroll and
        // onDoubleTap callbacks of LearnGestureListener below.
        return detector.onTouchEvent(event);
    }

    public void setLevel(Level l) {
        // Only the reference changes. Gravity, drawables, lives and objects built in the
        // constructor keep the earlier level's values, and replaceBall later rereads positions,
        // angle, power and wall from the new one.
        thread.mLevel = l;
    }

    public void setHelp(TextView help) {
        mHelp = help;
    }

    public boolean doKeyDown(KeyEvent event) {
        // Hands every key event to SoundController and always reports it consumed.
        SoundController.onAction(event);
        return true;
    }

    /*
     * ******************* Listener Gesture **********************
     */
    class LearnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent ev) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent ev) {
        }

        @Override
        public void onLongPress(MotionEvent ev) {
        }

        /**
         * Aiming, power and spin changes all happen here; the thread decides from mMode whether
         * the scroll counts.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return thread.doScroll(e1, e2, distanceX, distanceY);
        }

        /**
         * The detector returns onDown's result for the press, and doDown always answers true, so
         * the view keeps getting the rest of the gesture, which scrolls and double taps need.
         */
        @Override
        public boolean onDown(MotionEvent ev) {
            return thread.doDown(ev);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }

        /**
         * A double tap is the only way to launch a shot.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return thread.doDoubleTap(e);
        }
    }

    /*
     * ********************* THREAD **************************
     */
    class PlayFieldThread extends Thread {

        private boolean mSync;

        /**
         * Set only by setTimeAttack; separate from mLevel.isTimeAttackMode, which initBall and
         * replaceBall also use to start the clock.
         */
        private boolean timeAttack;

        // modes
        public static final int STATE_LOAD = 0;
        /**
         * READY is aiming, SHOOT is the ball in flight, and GOAL, FAIL, WALL, STOPPED and POTEAU
         * are outcome states that count frames in timer before moving on. GAME_OVER freezes play
         * until a touch.
         */
        public static final int STATE_SHOOT = 1;
        public static final int STATE_PAUSE = 2;
        public static final int STATE_READY = 3;
        public static final int STATE_GOAL = 4;
        public static final int STATE_FAIL = 5;
        public static final int STATE_DIRECTION = 6;
        public static final int STATE_EFFECT = 7;
        public static final int STATE_STOPPED = 8;
        public static final int STATE_WALL = 9;
        public static final int STATE_POTEAU = 10;
        public static final int STATE_GAME_OVER = 11;

        /**
         * Written through setState under the holder lock; run reads it every frame through
         * updatePhysics and doDraw without taking the lock.
         */
        private int mMode;

        // Global vars
        private Level mLevel;
        private Context mContext;
        private SurfaceHolder mSurfaceHolder;
        public boolean firstLaunch;
        /**
         * Overwritten by the constructor from display metrics and later by setSurfaceSize.
         */
        private int mScreenHeight = 1;
        private int mScreenWidth = 1;
        private Resources res;
        /**
         * Cleared by surfaceDestroyed, by finish and by doDraw once the clock hits zero; any of
         * these ends run after the current frame.
         */
        private boolean isRunning = true;

        // game
        // objects
        private Dot mDot;
        /**
         * Rebuilt in replaceBall together with the ball, keeper and goal, so references taken
         * before a new ball go stale.
         */
        private Wall mWall;
        private Goal mGoal;
        private Drawable mWallD;
        private Arrow mArrow;
        private Ball mBall;
        private BallSelector mBallSelector;
        private SoundButton mSoundButton;
        private GoalKeeper mGoalKeeper;
        private Target mTarget;

        // helps
        private int[] mHelpTab;

        // image
        // manager
        private Drawable mBackgroundImage;
        /**
         * Three banners of 329 dp each, drawn side by side in a strip and scrolled right by xBan;
         * bande is the thin edge marker drawn at both ends.
         */
        private Drawable mBan1, mBan2, mBan3, bande;
        private Drawable mWindDroite, mWindGauche;
        /**
         * Loaded only when the stadium is raining; doDraw reads it only under the same condition.
         */
        private Bitmap mRain;

        // Power variables
        private int mPower; // Power

        // text
        private Paint mTextPaintScore, mTextPaintHelp, textPaint;
        /**
         * life counts down in lossLife and the game ends when it reaches exactly 0.
         */
        private int score, life;
        /**
         * Latches set once the ball passes the wall or the goal line, so those objects are drawn
         * over the ball instead of under it; mRebond is set by the first bounce.
         */
        private boolean  mBallSupWall, mBallSupGoalKeeper, mRebond;
        /**
         * Frames since the shot; depth grows linearly with it, and it also drives the ball's spin
         * angle.
         */
        private int frameCount;
        /**
         * Frames since floor mode began; its square slows the ball down.
         */
        private double iFloor;
        /**
         * Distance travelled toward the goal, in the same units as Goal.Z and mWall.z.
         */
        private double ballDepth;
        /**
         * Screen y of the ball's top edge.
         */
        private double ballY;
        private int ballX;
        /**
         * Divides the drop term of the flight curve, so a larger value flattens the drop.
         */
        private int gravity;
        /**
         * mTheoricY is the aiming height fixed at the shot, mZbis counts frames since the last
         * bounce, and mYFloor is the screen y of the ground at the current depth.
         */
        private double mTheoricY, mZbis, mYFloor;
        /**
         * Horizontal offset of the spin dot from the ball centre; its sign decides which way the
         * shot curves.
         */
        private float mEffect;
        /**
         * Lift derived from the dot's height; 0 means a ground shot, which starts in floor mode
         * and never takes wind.
         */
        private float mOrientation;
        /**
         * Deepest point reached on the floor; when depth falls below it the ball is treated as
         * stopped.
         */
        private double mMaxZ;

        // sharedPrefences
        private SharedPreferences mPrefs;
        /**
         * Used only to store show_help once the score passes 5.
         */
        private SharedPreferences.Editor mEdit;

        // timer
        private int timer;

        // rebonds
        private boolean mFloor; // true when the ball is on floor level
        /**
         * Bounce count; at 3 the ball stays on the ground line and floor mode begins.
         */
        private int mRebondsCount;
        /**
         * Ground y recorded at the last bounce, the start point of the next bounce arc.
         */
        private float mBallInitYAfterRebond;

        // Animation
        private boolean mRotate;
        /**
         * Receives the delayed message that sets mRotate and so starts the banner scroll.
         */
        private Handler mHandler;
        /**
         * Read from the first cached byte under "rotate"; when on, each time the banners come back
         * to xBanInit another delayed scroll is scheduled.
         */
        private boolean rotateBans;
        /**
         * Left edge of the middle banner; xBanInit is that edge when the banner is centred.
         */
        private int xBan;
        private int xBanInit;

        // Initial position of the ball
        private int mBallInitX;
        /**
         * Top of the ball at rest, one ball diameter above the bottom edge so the ball sits on it.
         */
        private int mBallInitY;
        /**
         * Its time field is the clock in seconds: goals add 5, lost lives take 5, and 0 or less
         * ends the game.
         */
        private TimeAttacker timeAttacker;

        /**
         * Builds every game object from the level that LevelManager returns and ends in READY with
         * firstLaunch set, so the first drawn frame rebuilds the objects through replaceBall.
         */
        public PlayFieldThread(SurfaceHolder surfaceHolder, Context context, Handler handler) {
            mSurfaceHolder = surfaceHolder;
            mContext = context;
            res = mContext.getResources();
            
            // Called with the context before any Utils.dpi(n) size below is computed.
            Utils.dpi(mContext);

            // Both sizes come from the display metrics of the window, which requires mContext to
            // be an Activity.
            mScreenHeight = getScreenHeight();
            mScreenWidth = getScreenWidth();

            mLevel = LevelManager.getLevel();
            // The level is given the screen width before any of its positions are read below.
            mLevel.initialize(mScreenWidth); // Initialization of the level id
                                             // given by the LevelManager

            gravity = mLevel.gravity;
            mWallD = res.getDrawable(mLevel.wallId);
            mBackgroundImage = res.getDrawable(mLevel.stadium.stadiumId);

            // Text initialization
            textPaint = new Paint();
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(Utils.dpi(20));
            textPaint.setAntiAlias(true);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);

            // TextPaint initialization
            mTextPaintScore = new Paint();
            mTextPaintScore.setColor(Color.WHITE);
            mTextPaintScore.setTextSize(Utils.dpi(20));
            mTextPaintScore.setAntiAlias(true);
            mTextPaintScore.setTypeface(Typeface.DEFAULT_BOLD);

            // TextPaint initialization
            mTextPaintHelp = new Paint();
            mTextPaintHelp.setColor(Color.WHITE);
            mTextPaintHelp.setTextSize(Utils.dpi(11));
            mTextPaintHelp.setAntiAlias(true);

            // Score initialization
            score = 0;
            life = mLevel.life;

            // Starts 45 dp wide; updatePhysics shrinks s with depth from the size kept in is.
            mBall = new Ball(res.getDrawable(R.drawable.ballon), Utils.dpi(45));

            bande = res.getDrawable(R.drawable.bande);

            // A cached banner, when present, replaces the bundled one; each of the three is
            // checked on its own.
            if (Cache.isExist(mContext, "ban1")) {
                mBan1 = Cache.readDrawable(mContext, "ban1");
            } else {
                mBan1 = res.getDrawable(R.drawable.ban_1);
            }
            if (Cache.isExist(mContext, "ban2")) {
                mBan2 = Cache.readDrawable(mContext, "ban2");
            } else {
                mBan2 = res.getDrawable(R.drawable.ban_2);
            }

            if (Cache.isExist(mContext, "ban3")) {
                mBan3 = Cache.readDrawable(mContext, "ban3");
            } else {
                mBan3 = res.getDrawable(R.drawable.ban_3);
            }

            if (Cache.isExist(mContext, "rotate")) {
                byte[] s = Cache.readBytes(mContext, "rotate");
                rotateBans = (s[0] == 1);
            } else {
                rotateBans = false;
            }

            // Centres a 329 dp banner, e.g. a width of 800 px at a scale of 1 gives (800 - 329) /
            // 2 = 235.
            xBan = (mScreenWidth - Utils.dpi(329)) / 2;

            xBanInit = xBan;

            mWindDroite = res.getDrawable(R.drawable.manche_air);
            mWindGauche = res.getDrawable(R.drawable.manche_air_gauche);

            // rain initialization
            if (mLevel.stadium.isRaining) {
                mRain = BitmapFactory.decodeResource(res, R.drawable.pluie);
            }

            // The spin dot starts at the ball's centre: the level's ball x and half a ball above
            // the bottom.
            mDot = new Dot(res.getDrawable(R.drawable.dot), mLevel.x, mScreenHeight - mBall.s / 2);

            mBallSelector = new BallSelector(mScreenWidth, mScreenHeight, res.getDrawable(R.drawable.ballon_alpha),
                    Utils.dpi(100));

            mBallInitX = mLevel.x;
            mBallInitY = mScreenHeight - mBall.s;

            // The arrow's base sits at the ball's bottom edge, mBallInitY + s, which is the bottom
            // of the screen.
            mArrow = new Arrow(mContext, 5, mBallInitX, mBallInitY + mBall.s, 150, 100, 0f);

            mSoundButton = new SoundButton(mContext, mScreenWidth - Utils.dpi(18), Utils.dpi(20));

            // The goal is centred on the level's cX and placed at half the screen height, where
            // the ground line reaches at depth Goal.Z.
            mGoal = new Goal(res.getDrawable(R.drawable.but), mLevel.cX, mScreenHeight / 2);

            // Only one of target and keeper is built here; doDraw and updatePhysics choose between
            // them by isTargetsMode.
            if (mLevel.isTargetsMode) {
                mTarget = new Target(mContext, mLevel.cX, mScreenHeight / 2, res.getDrawable(R.drawable.target));
            } else {
                mGoalKeeper = new GoalKeeper(mContext, mLevel.cX, mScreenHeight / 2 + 20, res.getDrawable(R.drawable.goal_milieu));
            }

            mWall = new Wall(mLevel.nWall, mScreenWidth / 2 + 50, 70, mScreenHeight);

            // Indexed by trainLevel in the DISPLAY_HELP case, so training levels map to these five
            // texts in order.
            mHelpTab = new int[5];
            mHelpTab[0] = R.string.help_shoot;
            mHelpTab[1] = R.string.help_power;
            mHelpTab[2] = R.string.help_effect;
            mHelpTab[3] = R.string.help_wind;
            mHelpTab[4] = R.string.help_ta;

            mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            mEdit = mPrefs.edit();

            mRotate = false;
            // After five seconds this posts to mHandler, which sets mRotate and starts the banner
            // scroll in doDraw.
            new Thread() {
                public void run() {
                    try {
                        Thread.sleep(5000);
                        mHandler.sendEmptyMessage(1);
                    } catch (Exception e) {
                    }
                }
            }.start();

            // Runs on the constructing thread; doDraw on the game thread reads the flag it sets.
            mHandler = new Handler() {

                public void handleMessage(Message msg) {
                    mRotate = true;
                }
            };

            SoundController.onInitialize(mContext, mScreenWidth, mScreenHeight);
            timeAttacker = new TimeAttacker();
            // initBall may queue help messages and start the clock, so it runs after timeAttacker
            // exists.
            initBall();
            setState(STATE_READY);
            firstLaunch = true;
        }

        /**
         * Starts the clock with the level's own time allowance.
         */
        private void startTimeAttack() {
            timeAttacker.start(mLevel.time);
        }

        /**
         * Resets per-shot values to the level's starting ones without rebuilding objects, and
         * starts the clock in time-attack levels whatever setTimeAttack was given.
         */
        private void initBall() {

            ballX = mLevel.x;
            ballY = mBallInitY;
            ballDepth = 0;
            frameCount = 0;
            mRebond = false;
            mRebondsCount = 0;
            mOrientation = 0.0f;
            mMaxZ = 0;
            mEffect = 0;

            mBallSupWall = false;
            mBallSupGoalKeeper = false;
            mArrow.a = mLevel.angle;
            mWall.nbp = mLevel.nWall;
            mWall.x = mLevel.xWall;

            mArrow.x = ballX;
            mArrow.setP(mLevel.power);

            mFloor = false;
            iFloor = 0;
            if (mLevel.isTimeAttackMode) {
                startTimeAttack();
            }

            // Training levels, and the Moon level before any goal, get help; DISPLAY comes first
            // so the text is set before the view is shown.
            if (mLevel.isTrain) {
                mHandlerMain.sendEmptyMessage(DISPLAY_HELP);
                mHandlerMain.sendEmptyMessage(SHOW_HELP);
            } else if (mLevel.index == LevelManager.levelMoon && score == 0) {
                mHandlerMain.sendEmptyMessage(DISPLAY_HELP);
                mHandlerMain.sendEmptyMessage(SHOW_HELP);
            }
        }

        /**
         * Prepares the next shot: rebuilds keeper, ball, wall and goal, resets all flight values
         * and returns to READY. It is called after every goal that does not finish the level,
         * after each lost life that leaves lives, and on the first drawn frame.
         */
        public void replaceBall() {

            // A keeper is rebuilt even in targets mode, where it is neither moved nor drawn.
            mGoalKeeper = new GoalKeeper(mContext, mLevel.cX, mScreenHeight / 2 + 20, res.getDrawable(R.drawable.goal_milieu));
            mBall = new Ball(res.getDrawable(R.drawable.ballon), Utils.dpi(45));
            mWall = new Wall(mLevel.nWall, mScreenWidth / 2 + 50, 70, mScreenHeight);

            // The ball's resting spot is taken again from the current screen height, so a size
            // change reaches the ball here.
            mBallInitY = mScreenHeight - mBall.s;
            mBallInitX = mLevel.x;

            ballX = mLevel.x;
            ballY = mBallInitY;
            ballDepth = 0;

            mArrow.a = mLevel.angle;

            frameCount = 0;
            mRebond = false;
            mRebondsCount = 0;
            mOrientation = 0.0f;
            mMaxZ = 0;
            mEffect = 0;
            // The dot goes back to the ball centre while mOrientation and mEffect are zeroed, so
            // the next shot is a straight ground shot until the selector is touched.
            mDot.x = ballX;
            mDot.y = mScreenHeight - mBall.s / 2;

            mFloor = false;
            iFloor = 0;
            mBallSupWall = false;
            mBallSupGoalKeeper = false;
            mWall.nbp = mLevel.nWall;
            mWall.x = mLevel.xWall;

            mGoal = new Goal(res.getDrawable(R.drawable.but), mLevel.cX, mScreenHeight / 2);
            // The shared pose index is set below the 0 to 2 that updatePhysics assigns as the ball
            // passes depths 30, 70 and 100.
            GoalKeeper.pos = -1;

            mArrow.x = ballX;
            mArrow.setP(mLevel.power);

            setState(STATE_READY);

            // When setTimeAttack started the clock, it is not restarted for each ball, so time
            // carries over between shots.
            if (mLevel.isTimeAttackMode && !timeAttack) {
                startTimeAttack();
            }

            if (mLevel.isTargetsMode) {
                // The target goes back to the goal's centre before each shot.
                mTarget.x = Goal.centerX;
            }

            // More than 5 goals stores show_help as false in the default preferences.
            if (score > 5) {
                mEdit.putBoolean("show_help", false);
                mEdit.commit();
            }

            // Any level with trainLevel below 5 other than the Moon queues its help again on every
            // ball.
            if (mLevel.trainLevel < 5 && mLevel.index != LevelManager.levelMoon) {
                mHandlerMain.sendEmptyMessage(DISPLAY_HELP);
                mHandlerMain.sendEmptyMessage(SHOW_HELP);
            }
        }

        // Change state to pause or play...
        public void setState(int mode) {
            // Same lock as the gesture handlers, so a mode change cannot land between
            // doDoubleTap's READY check and its switch to SHOOT.
            synchronized (mSurfaceHolder) {
                mMode = mode;
            }
        }

        // Get the screen geometry
        public int getScreenHeight() {
            // Read again on each call from the window's display.
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            return metrics.heightPixels;
        }

        /**
         * Like getScreenHeight, this needs mContext to be an Activity.
         */
        public int getScreenWidth() {
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            return metrics.widthPixels;
        }

        /**
         * There is no sleep, so physics advances once per posted frame and the game's pace follows
         * the frame rate. When lockCanvas gives null the frame is skipped without updating
         * physics.
         */
        public void run() {
            while (isRunning) {
                Canvas c = mSurfaceHolder.lockCanvas();
                if (c != null) {
                    updatePhysics();
                    doDraw(c);
                    mSurfaceHolder.unlockCanvasAndPost(c);
                }
            }
        }

        /**
         * Moves first and checks after, so the target can go up to targetSpeed past an edge before
         * turning. With centerX 400 and WIDTH 200 it turns at x 500 and at x 300.
         */
        private void moveTarget() {
            if (mTarget.moveRight) {
                mTarget.x += mLevel.targetSpeed;
            } else {
                mTarget.x -= mLevel.targetSpeed;
            }
            if (mTarget.x >= Goal.centerX + Goal.WIDTH / 2) {
                mTarget.moveRight = false;
            } else if (mTarget.x <= Goal.centerX - Goal.WIDTH / 2) {
                mTarget.moveRight = true;
            }
        }

        // Updating the physics algorithm
        private void updatePhysics() {
            // Only SHOOT moves the ball; the other branches run outcome timers or keep a moving
            // target going while aiming.
            if (mMode == STATE_SHOOT) {
                /** *** TARGETS MODE **** */
                if (mLevel.isTargetsMode && mLevel.isTargetMoving) {
                    moveTarget();
                }

                frameCount++;

                // In keeper mode with a moving keeper, the keeper slides half the shot power per
                // frame toward the side the arrow points to. move is 0 or 1 for ground shots and 2
                // or 3 for lifted ones, by side.
                if (!mLevel.isTargetsMode && mLevel.showGoalKeeper && mLevel.movingGoalKeeper) {

                    // The checks run in order, so the deepest threshold reached wins; at depth 80
                    // pos is set to 0 and then to 1.
                    if ((ballDepth > 30) && (GoalKeeper.pos != 0)) {
                        GoalKeeper.pos = 0;
                    }
                    if ((ballDepth > 70) && (GoalKeeper.pos != 1)) {
                        GoalKeeper.pos = 1;
                    }
                    if ((ballDepth > 100) && (GoalKeeper.pos != 2)) {
                        GoalKeeper.pos = 2;
                    }

                    if (mOrientation == 0) {
                        if (mArrow.a < 0) {
                            GoalKeeper.move = 0;
                            mGoalKeeper.x -= mArrow.p / 2;
                        } else {
                            GoalKeeper.move = 1;
                            mGoalKeeper.x += mArrow.p / 2;
                        }
                    } else {
                        if (mArrow.a < 0) {
                            GoalKeeper.move = 2;
                            mGoalKeeper.x -= mArrow.p / 2;
                        } else {
                            GoalKeeper.move = 3;
                            mGoalKeeper.x += mArrow.p / 2;
                        }
                    }
                }

                // Determine the floor level
                if (mOrientation == 0 || mRebondsCount == 3) {
                    // Once set, floor mode stays on until replaceBall or initBall.
                    mFloor = true;
                }

                if (mFloor) {
                    // Depth is a linear term minus (iFloor/2)²/30, so the ball slows to a stop.
                    // With orientation 0, power 5 and 20 frames on the floor: 20·5·50/100 = 50,
                    // minus 10·10/30 ≈ 3.3, giving 46.7.
                    iFloor++;
                    if (mOrientation != 0) {
                        ballDepth = ((10 / mOrientation) * (frameCount * mArrow.p)) - (iFloor / 2) * (iFloor / 2) / 30;
                    } else {
                        ballDepth = (frameCount * mArrow.p) * 50 / 100 - (iFloor / 2) * (iFloor / 2) / 30;
                    }
                    // When the squared slowdown outgrows the linear gain, depth drops below its
                    // best and the shot counts as failed.
                    if (mMaxZ > ballDepth) {
                        timer = 0;
                        setState(STATE_FAIL);
                    } else {
                        mMaxZ = ballDepth;
                    }
                } else {
                    // movements Y and Z
                    if (mArrow.p < 4) {
                        // Reached only with lift, since orientation 0 forces floor mode; at power
                        // 4 and above depth grows by 40% of power per frame.
                        ballDepth = ((10 / mOrientation) * (frameCount * mArrow.p));
                    } else {
                        ballDepth = (frameCount * mArrow.p) * 40 / 100;
                    }
                }

                // Ground line from the resting spot toward the goal. Since mBallInitY = H − s, at
                // depth Goal.Z this is H − s − (H/2 − s) = H/2, the y where the goal stands.
                mYFloor = mBallInitY - ((mScreenHeight / 2) - (mScreenHeight - mBallInitY)) * ballDepth / Goal.Z;

                // Sum of the aim term depth·2·tan(angle), a spin term of square size opposite in
                // sign to mEffect, and, for lifted shots only, a wind term with wind's sign. At
                // angle 10° and depth 50 the aim term is about 17.6; with mEffect 40 the spin term
                // is −(50·40/200)² = −100.
                ballX = (int) (mBallInitX + (ballDepth * 2 * Math.tan(Math.toRadians(mArrow.a)))
                        + (((mEffect < 0) ? 1 : -1) * (ballDepth * mEffect / 200) * (ballDepth * mEffect / 200))
                        + ((mOrientation > 0) ? (((mLevel.wind > 0) ? 1 : -1) * (ballDepth * mLevel.wind / 90) * (ballDepth * mLevel.wind / 90))
                                : 0));

                // Each bounce arc starts from the recorded ground y and its rise is divided by
                // twice the bounce count, so bounces get lower. From the third on the ball stays
                // on the ground line.
                if (mRebond) {
                    if (mRebondsCount < 3) {
                        ballY = mBallInitYAfterRebond - (mZbis * (mTheoricY - 90)) / (mRebondsCount * 2) / 100
                                + mOrientation * mZbis * mZbis / (gravity * mArrow.p);
                        mZbis++;
                    } else {
                        ballY = mYFloor;
                    }
                } else {

                    // Rises by (mTheoricY − 90)/100 px per depth unit and falls by
                    // orientation·depth²/(gravity·power), so gravity and power must not be zero.
                    // With mTheoricY 240 the rise is 1.5 px per unit.
                    ballY = mBallInitY - (ballDepth * (mTheoricY - 90)) / 100
                            + mOrientation * ballDepth * ballDepth / (gravity * mArrow.p);
                }

                // Going more than 8 px below the ground line before passing Goal.Z + 15 counts as
                // a bounce and restarts the arc from that ground y.
                if ((ballY > mYFloor + 8) && (ballDepth < Goal.Z + 15)) {
                    mRebondsCount++;
                    mBallInitYAfterRebond = (float) mYFloor;
                    mZbis = 0;
                    mRebond = true;
                }

                // Sizing of the ball...
                mBall.s = (int) (mBall.is - ballDepth * Utils.dpi(27) / 100);

                // The latch turns on 10 units past the wall, after the collision window has
                // closed.
                if (!mBallSupWall) {
                    mBallSupWall = ballDepth > mWall.z + 10;
                }

                if (!mBallSupGoalKeeper) {
                    mBallSupGoalKeeper = ballDepth > Goal.Z - 3;
                }

                // Wall collision detection
                if ((ballDepth > mWall.z + 5) && (ballDepth < mWall.z + 10)) {
                    // Hits are tested only while depth is strictly between wall z + 5 and z + 10,
                    // so a fast ball can pass the window between frames.
                    if (mWall.isStopped(ballX, ballY)) {
                        setState(STATE_WALL);
                        timer = 0;
                    }
                }

                if (!mLevel.isTargetsMode) {
                    // Goal Keeper collision
                    if (mLevel.showGoalKeeper && (ballDepth > Goal.Z - 5)) {
                        // Keeper hits are tested every frame past Goal.Z − 5 until the mode
                        // changes.
                        if (mGoalKeeper.isStopped(ballX, ballY)) {
                            setState(STATE_STOPPED);
                            timer = 0;
                        }
                    }
                } else {
                    // In targets mode a hit past Goal.Z − 5 scores; passing Goal.Z + 15 without a
                    // hit fails.
                    if (ballDepth > Goal.Z - 5) {
                        // Targets => goal ?
                        if (mTarget.isHit(ballX, ballY)) {
                            setState(STATE_GOAL);
                            timer = 0;
                            SoundManager.get(SoundManager.Sounds.poc).play();
                            score++;
                            // Each scoring shot adds 5 seconds to the clock.
                            timeAttacker.time += 5;
                        } else if (ballDepth > Goal.Z + 15) {
                            setState(STATE_FAIL);
                            timer = 0;
                            SoundManager.get(SoundManager.Sounds.bouh).play();
                        }
                    }
                }
                // Poteau collision
                if ((ballDepth > Goal.Z + 2) && (ballDepth < Goal.Z + 7) && (Goal.isPoteau(ballX, ballY))) {
                    // Post hits are tested only while depth is strictly between Goal.Z + 2 and
                    // Goal.Z + 7.
                    setState(STATE_POTEAU);
                    SoundManager.get(SoundManager.Sounds.poteau).play();
                    timer = 0;
                }

                if (!mLevel.isTargetsMode) {
                    // Goal detection
                    if ((ballDepth > Goal.Z + 15) && (Goal.isGoal(ballX, ballY))) {
                        // A goal needs the ball past Goal.Z + 15 and inside the goal area.
                        setState(STATE_GOAL);
                        timer = 0;
                        playGoalSound();
                        score++;
                        timeAttacker.time += 5;
                    }
                }
                // Fail detection
                if (((ballDepth > Goal.Z + 15) && !Goal.isGoal(ballX, ballY)) || (ballX < 0) || (ballX > mScreenWidth)) {
                    // This check runs last, so leaving the screen sideways overrides a state set
                    // earlier in the same frame; the following frame no longer enters SHOOT.
                    setState(STATE_FAIL);
                    timer = 0;

                    SoundManager.get(SoundManager.Sounds.bouh).play();
                }

            } else if (mMode == STATE_GOAL) {
                // The ball drops 3 px per frame to the goal's bottom, then 50 frames pass before
                // the level moves on.
                if (ballY < Goal.getBottom()) {
                    ballY += 3;
                } else {
                    timer++;
                    if (timer == 50) {
                        // Training advances trainLevel and normal levels call Up; time-attack and
                        // target levels do neither.
                        if (mLevel.isTrain) {
                            mLevel.trainUp();
                        } else {
                            if (!mLevel.isTimeAttackMode && !mLevel.isTargetsMode) {
                                mLevel.Up();
                            }
                        }
                        // Level up
                        if (score == mLevel.requiredScore) {
                            // Compared with ==, so it fires on the goal that brings score to
                            // exactly requiredScore.
                            levelUp();
                        } else {
                            if (timeAttack) {
                                // In flag-driven time attack each goal moves the level on and
                                // reloads the stadium image.
                                mLevel.timeAttackUp();
                                mBackgroundImage = res.getDrawable(mLevel.stadium.stadiumId);
                            }
                            replaceBall();
                        }
                    }
                }
            } else if (mMode == STATE_WALL) {
                // The ball falls 4 px per frame until below the ground line, then waits 30 frames
                // before costing a life.
                if (ballY > mYFloor) {
                    timer++;
                    if (timer == 30) {
                        lossLife();
                    }
                } else {
                    ballY = ballY + 4;
                }
            } else if (mMode == STATE_FAIL) {
                // Ground shots wait 30 frames before the life is lost; lifted shots lose it on the
                // first frame.
                if (mOrientation == 0) {
                    timer++;
                    if (timer == 30) {
                        lossLife();
                    }
                } else {
                    lossLife();
                }
            } else if (mMode == STATE_STOPPED) {
                // A save costs a life after 20 frames.
                timer++;
                if (timer == 20) {
                    lossLife();
                }
            } else if (mMode == STATE_POTEAU) {
                // Same timing as FAIL: 30 frames for ground shots, immediate for lifted ones.
                if (mOrientation == 0) {
                    timer++;
                    if (timer == 30) {
                        lossLife();
                    }
                } else {
                    lossLife();
                }
            } else if (mMode == STATE_READY) {
                // A moving target keeps moving while the player aims.
                if (mLevel.isTargetsMode && mLevel.isTargetMoving) {
                    moveTarget();
                }
            }
        }

        /**
         * Outside training, (int)(Math.random() * 2) is 0 or 1, so the two goal sounds have equal
         * chances.
         */
        private void playGoalSound() {
            // goals sounds....
            if (mLevel.isTrain) {
                SoundManager.get(SoundManager.Sounds.goal_train).play();
            } else {
                if ((int) (Math.random() * 2) == 0) {
                    SoundManager.get(SoundManager.Sounds.goal).play();
                } else {
                    SoundManager.get(SoundManager.Sounds.goal_bis).play();
                }
            }
        }

        /**
         * Raises the stored level only when the current level is at or beyond it. When it equals
         * levelTimeAttack − 1 the new value is current + 2, e.g. levelTimeAttack 10 with levels 9
         * and 9 gives 11. Otherwise it is current + 1.
         */
        private void levelUp() {
            Intent i = new Intent(mContext, DisplayScoreActivity.class);
            if (LevelManager.currentLevel >= ProfileManager.profil.level) {
                if (ProfileManager.profil.level == LevelManager.levelTimeAttack - 1) {
                    ProfileManager.profil.level = LevelManager.currentLevel + 2;
                } else {
                    ProfileManager.profil.level = LevelManager.currentLevel + 1;
                }

                i.putExtra("up", true);
            }
            // The profile is saved and the loop stopped before the score screen starts; "up" is
            // sent only when the stored level was raised.
            ProfileManager.profil.save();
            finish();
            i.putExtra("score", score);
            i.putExtra("ta", mLevel.isTimeAttackMode);
            i.putExtra("target", mLevel.isTargetsMode);
            mContext.startActivity(i);
        }

        /**
         * Time-attack levels without targets submit with 1 and update bestScore; targets levels
         * submit with 2 and update bestScoreTargets; any other level sends nothing. Any exception
         * here leaves the game-over path going.
         */
        private void submitScore() {
            try {
                if (mLevel.isTimeAttackMode && !mLevel.isTargetsMode) {
                    ScoreloopManager.submitScore(1, score);

                    if (score > ProfileManager.profil.bestScore) {
                        ProfileManager.profil.bestScore = score;
                        ProfileManager.profil.save();
                    }
                } else if (mLevel.isTargetsMode) {
                    ScoreloopManager.submitScore(2, score);

                    if (score > ProfileManager.profil.bestScoreTargets) {
                        ProfileManager.profil.bestScoreTargets = score;
                        ProfileManager.profil.save();
                    }
                }
            } catch (Exception ex) {
                // silent crash
            }
        }

        /**
         * Costs one life and 5 seconds, with the clock held at 0 or more. At exactly 0 lives the
         * game ends, and the score is submitted if setTimeAttack set the flag.
         */
        private void lossLife() {
            life--;
            timeAttacker.time -= 5;
            if (timeAttacker.time < 0) {
                timeAttacker.time = 0;
            }
            if (life == 0) {
                if (timeAttack) {
                    submitScore();
                }

                setState(STATE_GAME_OVER);
            } else {
                replaceBall();
            }
        }

        /**
         * Also carries game logic: the clock check, the first-frame rebuild and the banner scroll
         * run here before anything is drawn.
         */
        private void doDraw(Canvas canvas) {

            // At 0 seconds or less the loop stops after this frame, and time-attack levels submit
            // the score.
            if (timeAttacker.time <= 0) {
                setState(STATE_GAME_OVER);
                isRunning = false;
                if (mLevel.isTimeAttackMode) {
                    submitScore();
                }
            }

            // The first frame rebuilds everything on the game thread through replaceBall.
            if (firstLaunch) {
                replaceBall();
                firstLaunch = false;
            }

            // While scrolling, the banners move one pixel to the right per frame.
            if (mRotate) {
                xBan++;
            }

            // With xBan at its centred value scrolling is off, and with rotateBans a message to
            // restart it is scheduled five seconds later.
            if (xBan == xBanInit) {
                mRotate = false;
                if (rotateBans) {
                    new Thread() {
                        public void run() {
                            try {
                                Thread.sleep(5000);
                                mHandler.sendEmptyMessage(1);
                            } catch (Exception e) {
                            }
                        }
                    }.start();
                }
            }

            // After one banner width the roles shift right and xBan wraps to 0. The old left
            // banner, drawn at 0, becomes the middle one at 0; the old middle becomes the right
            // one; and the old right wraps to the left.
            if (xBan == (Utils.dpi(329))) {
                Drawable b = mBan1;
                mBan1 = mBan3;
                mBan3 = mBan2;
                mBan2 = b;
                xBan = 0;
            }

            // Stretched over the whole surface every frame, so it also clears the previous frame.
            mBackgroundImage.setBounds(0, 0, mScreenWidth, mScreenHeight);

            mBackgroundImage.draw(canvas);

            // Planet levels draw no banners; the strip runs from H/2 − 46 dp to H/2 − 11 dp, with
            // markers at xBanInit and its mirror from the right edge.
            if (!mLevel.isPlanet) {
                mBan2.setBounds(xBan, mScreenHeight / 2 - Utils.dpi(46), xBan + Utils.dpi(329) + 3, mScreenHeight / 2
                        - Utils.dpi(11));
                mBan2.draw(canvas);

                mBan1.setBounds(xBan - Utils.dpi(329), mScreenHeight / 2 - Utils.dpi(46), xBan, mScreenHeight / 2
                        - Utils.dpi(11));
                mBan1.draw(canvas);

                mBan3.setBounds(xBan + Utils.dpi(329), mScreenHeight / 2 - Utils.dpi(46), xBan + Utils.dpi(329)
                        + Utils.dpi(329), mScreenHeight / 2 - Utils.dpi(11));
                mBan3.draw(canvas);

                bande.setBounds(xBanInit, mScreenHeight / 2 - Utils.dpi(46), xBanInit + 3, mScreenHeight / 2
                        - Utils.dpi(11));
                bande.draw(canvas);

                bande.setBounds(mScreenWidth - xBanInit, mScreenHeight / 2 - Utils.dpi(46),
                        mScreenWidth - xBanInit + 3, mScreenHeight / 2 - Utils.dpi(11));
                bande.draw(canvas);
            }

            // Goal draw
            mGoal.d.setBounds(Goal.centerX - Goal.WIDTH / 2, Goal.bottomY - Goal.HEIGHT, Goal.centerX + Goal.WIDTH / 2, Goal.bottomY);
            // The goal is drawn from the static Goal fields, its bottom at Goal.bottomY.
            mGoal.d.draw(canvas);

            // Goal keeper OR target draw
            if (!mBallSupGoalKeeper && (mLevel.isTargetsMode)) {
                // Drawn before the ball while the ball has not reached the goal, so the ball shows
                // on top.
                mTarget.d.setBounds(mTarget.x - Target.WIDTH / 2, mTarget.y - Target.HEIGHT, mTarget.x + Target.WIDTH / 2, mTarget.y);
                mTarget.d.draw(canvas);
            } else if (mLevel.showGoalKeeper && !mBallSupGoalKeeper) {
                mGoalKeeper.getD().setBounds(mGoalKeeper.x - mGoalKeeper.getW() / 2, mGoalKeeper.y - mGoalKeeper.getH(),
                        mGoalKeeper.x + mGoalKeeper.getW() / 2, mGoalKeeper.y);
                mGoalKeeper.getD().draw(canvas);
            }

            // Wall draw
            if (!mBallSupWall) {
                // Blocks of WIDTH are centred on mWall.x. With 4 blocks of 30 at x 400 the left
                // edges are 340, 370, 400 and 430, spanning 340 to 460.
                for (int i = 0; i < mWall.nbp; i++) {
                    mWallD.setBounds(mWall.x + mWall.WIDTH * i - ((mWall.WIDTH * mWall.nbp) / 2), mWall.y - mWall.HEIGHT, mWall.x
                            + (i + 1) * mWall.WIDTH - ((mWall.WIDTH * mWall.nbp) / 2), mWall.y);
                    mWallD.draw(canvas);
                }
            }

            // Arrow draw
            if (mMode == STATE_READY) {
                // Drawn only while aiming, rotated by the aim angle about the ball's x and the
                // arrow's base; save and restore keep the rotation off later draws.
                canvas.save();
                canvas.rotate((int) mArrow.a, mBallInitX, mArrow.y);
                mArrow.d.setBounds(mArrow.x - mArrow.w / 2, mArrow.y - mArrow.h, mArrow.x + mArrow.w / 2, mArrow.y);
                mArrow.d.draw(canvas);
                canvas.restore();
            }

            // Ball draw
            canvas.save();
            // The ball spins by frameCount·power degrees about its centre, against the sign of
            // mEffect; in READY frameCount is 0, so it does not turn.
            canvas.rotate((mEffect > 0 ? -1 : 1) * frameCount * mArrow.p, ballX, (float) ballY + mBall.s / 2);
            mBall.d.setBounds(ballX - mBall.s / 2, (int) ballY, ballX + mBall.s / 2, (int) (ballY + mBall.s));
            mBall.d.draw(canvas);
            canvas.restore();

            // Goal keeper OR target draw
            if (mBallSupGoalKeeper && mLevel.isTargetsMode) {
                // Drawn after the ball once the ball passes Goal.Z − 3, so the ball looks to be
                // behind it.
                mTarget.d.setBounds(mTarget.x - Target.WIDTH / 2, mTarget.y - Target.HEIGHT, mTarget.x + Target.WIDTH / 2, mTarget.y);
                mTarget.d.draw(canvas);
            } else if (mLevel.showGoalKeeper && mBallSupGoalKeeper) {
                mGoalKeeper.getD().setBounds(mGoalKeeper.x - mGoalKeeper.getW() / 2, mGoalKeeper.y - mGoalKeeper.getH(),
                        mGoalKeeper.x + mGoalKeeper.getW() / 2, mGoalKeeper.y);
                mGoalKeeper.getD().draw(canvas);
            }

            // Wall draw
            if (mBallSupWall) {
                // Drawn after the ball once it is past the wall, so the wall covers it.
                for (int i = 0; i < mWall.nbp; i++) {
                    mWallD.setBounds(mWall.x + mWall.WIDTH * i - ((mWall.WIDTH * mWall.nbp) / 2), mWall.y - mWall.HEIGHT, mWall.x
                            + (i + 1) * mWall.WIDTH - ((mWall.WIDTH * mWall.nbp) / 2), mWall.y);
                    mWallD.draw(canvas);
                }
            }

            // The rain image is drawn at its own size from the top-left corner.
            if (mLevel.stadium.isRaining) {
                canvas.drawBitmap(mRain, 0, 0, null);
            }

            // SoundButton Draw
            mSoundButton.getD().setBounds(mSoundButton.x - mSoundButton.w / 2, mSoundButton.y - mSoundButton.h / 2,
                    mSoundButton.x + mSoundButton.w / 2, mSoundButton.y + mSoundButton.h / 2);
            // The sound button is centred on its x and y.
            mSoundButton.getD().draw(canvas);

            // The dot and the selector show only while aiming, with the selector di wide and inset
            // by M from the bottom-right corner.
            if (mMode == STATE_READY) {
                // Effect pointer and ball selector
                mDot.d.setBounds((int) mDot.x - Utils.dpi(10), (int) mDot.y - Utils.dpi(10), (int) mDot.x + Utils.dpi(10),
                        (int) mDot.y + Utils.dpi(10));
                mDot.d.draw(canvas);

                mBallSelector.d.setBounds(mScreenWidth - mBallSelector.di - BallSelector.M, mScreenHeight - mBallSelector.di
                        - BallSelector.M, mScreenWidth - BallSelector.M, mScreenHeight - BallSelector.M);
                mBallSelector.d.draw(canvas);
            }

            // SoundController draws its overlay only while its delay is above zero.
            if (SoundController.delay > 0) {
                SoundController.render(canvas);
            }

            // Draw the balls/lifes...
            for (int i = 0; i < life; i++) {
                // Life icons reuse the ball drawable at 20 dp steps from 7 dp; the ball draw sets
                // its own bounds every frame, so this does not move the ball.
                mBall.d.setBounds(Utils.dpi(7) + Utils.dpi(20) * i, Utils.dpi(7), Utils.dpi(7) + (i + 1) * Utils.dpi(20), Utils.dpi(27));
                mBall.d.draw(canvas);
            }

            // Affichage des scores
            textPaint.setColor(Color.WHITE);
            // Reset every frame because the game-over text turns this paint black and 33 dp.
            textPaint.setTextSize(Utils.dpi(20));
            canvas.drawText("Score : " + String.valueOf(score), Utils.dpi(80), Utils.dpi(23), textPaint);

            // Power colour: below 3 white, 3 to 6 yellow, 7 and up red.
            if (mArrow.p < 3) {
                mTextPaintScore.setColor(Color.WHITE);
            } else if (mArrow.p < 7) {
                mTextPaintScore.setColor(Color.YELLOW);
            } else {
                mTextPaintScore.setColor(Color.RED);
            }

            canvas.drawText("Power : ", Utils.dpi(175), Utils.dpi(23), textPaint);
            canvas.drawText(String.valueOf(mArrow.p), Utils.dpi(252), Utils.dpi(23), mTextPaintScore);

            // No wind draws nothing. Otherwise the sign picks the sock icon and the strength picks
            // the colour: below 5 white, 5 to 9 yellow, 10 and up red.
            int windForce = Math.abs(mLevel.wind);
            if (windForce > 0) {
                if (windForce < 5) {
                    mTextPaintScore.setColor(Color.WHITE);
                } else if (windForce < 10) {
                    mTextPaintScore.setColor(Color.YELLOW);
                } else {
                    mTextPaintScore.setColor(Color.RED);
                }
                if (mLevel.wind < 0) {
                    mWindGauche.setBounds(Utils.dpi(380), Utils.dpi(6), Utils.dpi(420), Utils.dpi(28));
                    mWindGauche.draw(canvas);
                } else {
                    mWindDroite.setBounds(Utils.dpi(380), Utils.dpi(6), Utils.dpi(420), Utils.dpi(28));
                    mWindDroite.draw(canvas);
                }
                canvas.drawText(String.valueOf(windForce), Utils.dpi(425), Utils.dpi(25), mTextPaintScore);
            }

            // Below 10 seconds the clock blinks, red on even values and white on odd ones.
            if (timeAttacker.isStarted) {
                if (timeAttacker.time < 10) {
                    mTextPaintScore.setColor(((timeAttacker.time % 2) == 0) ? Color.RED : Color.WHITE);
                } else {
                    mTextPaintScore.setColor(Color.WHITE);
                }
                canvas.drawText("Time : ", Utils.dpi(280), Utils.dpi(23), textPaint);
                canvas.drawText(String.valueOf(timeAttacker.time), Utils.dpi(343), Utils.dpi(23), mTextPaintScore);
            }
            
            if (mMode == STATE_GAME_OVER) {
                textPaint.setColor(Color.BLACK);
                textPaint.setTextSize(Utils.dpi(33));
                // Drawn over the last frame; run stops drawing once GAME_OVER follows the clock
                // running out.
                canvas.drawText("GAME OVER", mScreenWidth / 2 - Utils.dpi(93), mScreenHeight / 2 + Utils.dpi(33), textPaint);
            }
        }

        public void setSurfaceSize(int width, int height) {
            // Same lock as setState and the gestures, so a size change is never seen half-done by
            // them.
            synchronized (mSurfaceHolder) {
                mScreenWidth = width;
                mScreenHeight = height;
            }
        }

        /**
         * Stops the loop, waits in 100 ms steps while mSync is true, then finishes the hosting
         * Activity.
         */
        private void finish() {

            isRunning = false;
            while (mSync) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            ((Activity) mContext).finish();
        }

        /*
         * ********************** GESTURES ***********************
         */

        /*
         * user has double tapped: shoot the ball
         */
        boolean doDoubleTap(MotionEvent e) {
            // Only a double tap in READY shoots. Aiming height is H/2 + orientation·H·3/45: with H
            // 480 and orientation 10 that is 240 + 320 = 560. setState takes the same lock again,
            // which Java allows.
            synchronized (mSurfaceHolder) {
                if (mMode == STATE_READY) {
                    mTheoricY = (mScreenHeight / 2 + mOrientation * mScreenHeight * 3.0F / 45);
                    setState(STATE_SHOOT);
                    SoundManager.get(SoundManager.Sounds.tir).play();
                    // Remove help if lvl < 3
                    if ((mLevel.index < 3) || mLevel.index == LevelManager.levelMoon) {
                        mHandlerMain.sendEmptyMessage(HIDE_HELP);
                    }
                }
                return true;
            }
        }

        /*
         * user have touched the screen and has a new power vector or user has
         * scrolled the ball
         */
        public boolean doScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Works only in READY. A drag outside the selector sets power and angle; inside it the
            // drag moves the spin dot.
            synchronized (mSurfaceHolder) {
                if (mMode == STATE_READY) {

                    if (!mBallSelector.isSelected((int) e2.getX(), (int) e2.getY())) {
                        // Below H/2 + 50 power falls off with depth. With H 480 the line is at 290
                        // and the range at 170, so y 332.5 gives 10 − 42.5·10/170·2 = 5, and y 375
                        // gives 0, clamped to 1. Above the line power is 10.
                        if (e2.getY() > (mScreenHeight / 2) + 50) {
                            mArrow.h = (int) ((mScreenHeight - e2.getY() / 2) / 2);
                            mPower = (int) (10 - (e2.getY() - ((mScreenHeight / 2) + 50)) * 10 / ((mScreenHeight / 4) + 50) * 2);
                            if (mPower < 1) {
                                mPower = 1;
                            }
                        } else {
                            mArrow.h = mScreenHeight - ((mScreenHeight / 2) + 50);
                            mPower = 10;
                        }

                        mArrow.setP(mPower);

                        // The angle is set only above the bottom 100 px: atan of the horizontal
                        // offset over the height above the arrow base. A finger 100 px right and
                        // 200 px up gives about 26.6°.
                        if ((int) e2.getY() < mScreenHeight - 100) {
                            mArrow.a = (float) Math.toDegrees(Math.atan((e2.getX() - mBallInitX)
                                    / (mArrow.y - e2.getY())));
                        }
                    }

                    if (mBallSelector.isSelected((int) e2.getX(), (int) e2.getY())) {
                        // The finger's place across the selector is scaled onto the ball's width;
                        // the dot's y changes only below the selector's centre line.
                        mDot.x = mBallInitX - mBall.s / 2 + (e2.getX() + BallSelector.M + mBallSelector.di - mBallSelector.x)
                                / mBallSelector.di * mBall.s;
                        if (e2.getY() > mBallSelector.y - mBallSelector.di / 2) {
                            mDot.y = mScreenHeight - mBall.s + (e2.getY() - mScreenHeight + mBallSelector.di) / mBallSelector.di
                                    * mBall.s;
                        }
                        // Lift is 35 minus the dot's height above the bottom: a dot 5 px up gives
                        // 30, and results below 3 become 0 for a ground shot.
                        mOrientation = 35 - (mScreenHeight - mDot.y);
                        if (mOrientation < 3) {
                            mOrientation = 0;
                        }
                        mEffect = mDot.x - mBallInitX;
                    }
                }
                return true;
            }
        }

        /*
         * user have touched the screen
         */
        
        public boolean doDown(MotionEvent ev) {
            // Not synchronized. Before game over a press only toggles sound when it lands on the
            // button, flipping the mute state and the button's icon together.
            if (mMode != STATE_GAME_OVER) {
                if (mSoundButton.isSelected(ev.getX(), ev.getY())) {
                    if (SoundManager.isMute()) {
                        SoundManager.on();
                    } else {
                        SoundManager.mute();
                    }
                    mSoundButton.isOn = !mSoundButton.isOn;
                }
            } else if (!((Activity) mContext).isFinishing()) {
                // At game over the first touch leaves for the score screen. Here "ta" comes from
                // the setTimeAttack flag, not from the level.
                finish();
                Intent i = new Intent(mContext, DisplayScoreActivity.class);
                i.putExtra("score", score);
                i.putExtra("ta", timeAttack);
                i.putExtra("target", mLevel.isTargetsMode);
                mContext.startActivity(i);
            }
            return true;
        }
    }
}
