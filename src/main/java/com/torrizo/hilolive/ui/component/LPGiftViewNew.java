/*
 * Builds the newer banner for one GiftAnimMessage, showing the combo count as digit images. A
 * message constructor runs init, which loads the animations, inflates the layout, colours the
 * background and gift name by gift type, and starts the avatar scale and root fade-in together.
 * When the fade-in ends, the names fade in, the background and content layouts widen to 170dp, and
 * playGiftCombo begins. playGiftCombo draws giftCount with showGiftCount and pulses the digit row,
 * then raises giftCount and repeats until it passes the message's gift number. The message, kept
 * as the view tag, carries the update time and the combo-over flag for code that reads the tag.
 */
package com.torrizo.hilolive.ui.component;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrizo.hilolive.R;
import com.torrizo.hilolive.databean.GiftAnimMessage;
import com.torrizo.hilolive.utils.AppUtils;
import com.makeramen.roundedimageview.RoundedImageView;

public class LPGiftViewNew extends RelativeLayout {



    /**
     * Per instance; init loads these and sets the listeners on them, so each view owns its own.
     */
    private AlphaAnimation giftInAnim;
    private ScaleAnimation iconScaleAnim;

    private AlphaAnimation userNameAnim;
    private AlphaAnimation giftNameAnim;

    /**
     * Holds the count being shown. It starts at the constructor's count and goes up by one after
     * each finished pulse.
     */
    private int giftCount = 1;
    private int startCount = 1;

    private GiftAnimMessage giftMessage;

    /**
     * These are looked up in init, so playGiftCombo and showGiftCount can only run after a message
     * constructor.
     */
    LinearLayout contentLayout;
    LinearLayout bgLayout;
    LinearLayout giftLayout;
    ImageView giftOneView,giftTwoView,giftThreeView;

    /**
     * Kept so the fade-in listener can convert 170dp to pixels.
     */
    Context context;

    // Built from a layout there is no message to show yet; init runs from the message constructors.
    public LPGiftViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public LPGiftViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public LPGiftViewNew(Context context, GiftAnimMessage message) {
        super(context);
        giftMessage = message;
        this.context = context;
        init(1);
    }

    /**
     * Starts the combo at a given count: with 5 the first digits drawn are 5. If the count is
     * already above the message's gift number, one pulse runs and then the combo is flagged as
     * over.
     */
    public LPGiftViewNew(Context context, GiftAnimMessage message,int giftCount) {
        super(context);
        giftMessage = message;
        this.context=context;
        init(giftCount);
    }

    private void init(int giftCount) {

        // These casts need the animation resources to load as AlphaAnimation and ScaleAnimation,
        // or init throws ClassCastException.
        giftInAnim = (AlphaAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.lp_gift_in);
        iconScaleAnim = (ScaleAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.lp_icon_scale);

        userNameAnim = (AlphaAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.lp_username_in);
        giftNameAnim = (AlphaAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.lp_giftname_in);
        // fillAfter keeps both names at the end state of their fade once it finishes.
        userNameAnim.setFillAfter(true);
        giftNameAnim.setFillAfter(true);

        LayoutInflater.from(getContext()).inflate(R.layout.lp_item_gift_animal_new, this);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final TextView userNameView = (TextView) findViewById(R.id.send_user);
        final TextView giftNameView = (TextView) findViewById(R.id.gift_name);
        final ImageView giftImage = (ImageView) findViewById(R.id.ivgift);
        final RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.rlparent);
        bgLayout = (LinearLayout) findViewById(R.id.bg);
        contentLayout = (LinearLayout) findViewById(R.id.content1);
        // The gift name view's colour is set here, and its text is filled in a few lines below.
        setBackgroundByGiftType(giftMessage.getGiftType(),bgLayout,giftNameView);
        giftLayout=(LinearLayout) findViewById(R.id.gift);
        giftOneView=(ImageView) findViewById(R.id.gift_one);
        giftTwoView=(ImageView) findViewById(R.id.gift_two);
        giftThreeView=(ImageView) findViewById(R.id.gift_three);

        final RoundedImageView userIcon = (RoundedImageView) findViewById(R.id.user_icon);

        // A fixed label is put before the gift name.
        giftNameView.setText("送出"+giftMessage.getGiftName());
        userNameView.setText(giftMessage.getUserName());
        giftImage.setImageResource(giftMessage.getGiftRes());
        AppUtils.loadAvatar(getContext(),userIcon,giftMessage.getHeaderUrl(),R.drawable.face);

        userIcon.startAnimation(iconScaleAnim);

        // This is set before the fade-in can end, so the first playGiftCombo draws the count
        // passed in.
        this.giftCount=giftCount;

        giftMessage.setUpdateTime(System.currentTimeMillis());

        setTag(giftMessage);

        // Unlike the older banner, the root fade-in starts at once, alongside the avatar scale
        // rather than after it.
        rootLayout.startAnimation(giftInAnim);
        giftInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                userNameView.setAnimation(userNameAnim);
                giftNameView.setAnimation(giftNameAnim);
                userNameAnim.start();
                giftNameAnim.start();
                // Both layouts grow from their current width to 170dp over 350 ms. Only the
                // content layout's callback reveals the gift image and the digit row.
                animateWidth(bgLayout,bgLayout.getWidth(), AppUtils.dpToPx(context,170.0F),350,null);
                animateWidth(contentLayout, contentLayout.getWidth(), AppUtils.dpToPx(context,170.0F),350,new AnimEndCallback(){

                    @Override
                    public void onAnimEnd() {
                        giftImage.setVisibility(View.VISIBLE);
                        // only gift types 1001-1004 show the combo count
                        if (giftMessage.getGiftType() == 1001|| giftMessage.getGiftType() == 1002|| giftMessage.getGiftType() == 1003|| giftMessage.getGiftType() == 1004){
                            giftLayout.setVisibility(View.VISIBLE);
                        }else {
                            giftLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                });

                // The combo starts at once and does not wait for the widening, so its first pulses
                // run while the digit row is still hidden.
                playGiftCombo();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * Clears the combo-over flag, draws the count, then scales the digit row from 1.5 to 1.0 over
     * 150 ms. On end it stamps the update time, raises giftCount and repeats while the count is no
     * more than the gift number. With giftCount 1 and a gift number of 3 it draws 1, 2 and 3, then
     * giftCount becomes 4 and the combo is flagged as over. Calling it again after the gift number
     * rises resumes from that raised count.
     */
    public void playGiftCombo() {
        ((GiftAnimMessage)getTag()).setComboAnimationOver(false);
        showGiftCount();
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(giftLayout, "scaleX", 1.5f, 1.0f);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(giftLayout, "scaleY", 1.5f, 1.0f);
        AnimatorSet s = new AnimatorSet();
        s.setDuration(150);
        s.setInterpolator(new AccelerateInterpolator());
        s.playTogether(anim1, anim2);
        s.start();
        s.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                ((GiftAnimMessage)getTag()).setUpdateTime(System.currentTimeMillis());
                giftCount++;
                Log.e("GiftLog","message gift num= "+ ((GiftAnimMessage)getTag()).getGiftNum());
                if (giftCount <= ((GiftAnimMessage)getTag()).getGiftNum()) {
                    Log.e("GiftLog", "LPGiftViewNew startAnim");
                    playGiftCombo();
                } else {
                    Log.e("GiftLog", "comBoAnimationOver LPGiftViewNew");
                    ((GiftAnimMessage)getTag()).setComboAnimationOver(true);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                Log.e("GiftAnim", "anim cancel");
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                Log.e("GiftAnim", "anim repeat");
            }
        });

    }

    // shows the current count with one digit image per decimal place
    public void showGiftCount(){
        // Chooses one, two or three digit views by size: 7 shows 7, 42 shows 4 and 2, 305 shows 3,
        // 0 and 5. Above 999 the first quotient is 10 or more, and setDigitImage leaves that
        // view's image unchanged.
        int tag=giftCount;
        Log.e("GiftLog","initGiftNum tag= "+tag);
        if (tag<10){
            giftTwoView.setVisibility(View.GONE);
            giftThreeView.setVisibility(View.GONE);
            giftOneView.setVisibility(View.VISIBLE);
            setDigitImage(giftOneView,tag);
        }else if (tag<100){
            giftThreeView.setVisibility(View.GONE);
            giftOneView.setVisibility(View.VISIBLE);
            giftTwoView.setVisibility(View.VISIBLE);
            int one=tag/10;
            int two=tag%10;
            setDigitImage(giftOneView,one);
            setDigitImage(giftTwoView,two);
        }else {
            giftOneView.setVisibility(View.VISIBLE);
            giftTwoView.setVisibility(View.VISIBLE);
            giftThreeView.setVisibility(View.VISIBLE);
            int one=tag/100;
            int two=(tag/10)%10;
            int three=tag%10;
            setDigitImage(giftOneView,one);
            setDigitImage(giftTwoView,two);
            setDigitImage(giftThreeView,three);
        }
    }

    /**
     * Only 0 to 9 have an image; any other value leaves the view's current image in place.
     */
    public void setDigitImage(ImageView digitImageView,int digit){
        if (digit==0){
            digitImageView.setImageResource(R.mipmap.game_giftnum_0);
        }else if (digit==1){
            digitImageView.setImageResource(R.mipmap.game_giftnum_1);
        }else if (digit==2){
            digitImageView.setImageResource(R.mipmap.game_giftnum_2);
        }else if (digit==3){
            digitImageView.setImageResource(R.mipmap.game_giftnum_3);
        }else if (digit==4){
            digitImageView.setImageResource(R.mipmap.game_giftnum_4);
        }else if (digit==5){
            digitImageView.setImageResource(R.mipmap.game_giftnum_5);
        }else if (digit==6){
            digitImageView.setImageResource(R.mipmap.game_giftnum_6);
        }else if (digit==7){
            digitImageView.setImageResource(R.mipmap.game_giftnum_7);
        }else if (digit==8){
            digitImageView.setImageResource(R.mipmap.game_giftnum_8);
        }else if (digit==9){
            digitImageView.setImageResource(R.mipmap.game_giftnum_9);
        }
    }

    /**
     * A ValueAnimator runs from 1 to 100, and each value is turned into a fraction that
     * IntEvaluator maps between the two widths. For start 100 and end 510, the value 50 gives a
     * fraction of 0.5 and a width of 305. The first frame is already at 0.01 rather than 0. The
     * callback, when given, runs once the animator ends.
     */
    public void animateWidth(final View view, final int startWidth,final int endWidth,final int duration, final AnimEndCallback callback) {
        ValueAnimator anim = ValueAnimator.ofInt(1, 100);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            IntEvaluator mEvaluator = new IntEvaluator();

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {

                    float fraction = (int) animator.getAnimatedValue() / 100f;
                    int currentValue = (int) mEvaluator.evaluate(fraction, startWidth, endWidth);
                    // This changes the view's existing LayoutParams in place, so the view must
                    // already have them, as inflated views do.
                    view.getLayoutParams().width = currentValue;
                    view.requestLayout();

            }
        });
        anim.setDuration(duration).start();
        anim.setInterpolator(new DecelerateInterpolator());
        if (callback!=null) {
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    callback.onAnimEnd();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /**
     * Sorts gift types into three bands, 1001 to 1004, 1005 to 1006, and all others. Each band
     * picks its own background drawable and gift-name text colour. The first band is the same set
     * of types that shows the combo count.
     */
    public void setBackgroundByGiftType(int giftType,LinearLayout bgLayout,TextView giftNameText){
        if (giftType == 1001|| giftType == 1002|| giftType == 1003|| giftType == 1004) {
            bgLayout.setBackgroundResource(R.drawable.piaoping11_img_bg2x);
            giftNameText.setTextColor(Color.parseColor("#adcbfe"));
        }else if (giftType == 1005|| giftType == 1006) {
            bgLayout.setBackgroundResource(R.drawable.piaoping12_img_bg2x);
            giftNameText.setTextColor(Color.parseColor("#fed9ad"));
        }else {
            bgLayout.setBackgroundResource(R.drawable.piaoping13_img_bg2x);
            giftNameText.setTextColor(Color.parseColor("#feadca"));
        }
    }


    /**
     * Used by animateWidth to report when a width change has finished.
     */
    interface AnimEndCallback{
        void onAnimEnd();
    }

}
