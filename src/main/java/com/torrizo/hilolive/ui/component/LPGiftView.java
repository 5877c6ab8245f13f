/*
 * Builds one banner for a single GiftAnimMessage and plays its entrance and combo count. Only the
 * message constructor runs init, which inflates the layout, fills in names, gift image and avatar,
 * and starts the avatar scale. The end of that scale reveals the names and root layout and fades
 * them in. The end of the root animation shows the count and starts pulseNumber. pulseNumber calls
 * itself to step the count kept in the count view's tag until it passes the message's gift number,
 * refreshing the message's update time on each pulse and finally flagging the combo as over.
 */
package com.torrizo.hilolive.ui.component;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrizo.hilolive.R;
import com.torrizo.hilolive.databean.GiftAnimMessage;
import com.torrizo.hilolive.utils.AppUtils;

public class LPGiftView extends RelativeLayout {



    /**
     * Per instance, so each view's init loads its own four animations and sets its own listeners
     * on them.
     */
    private Animation giftInAnim;
    private ScaleAnimation iconScaleAnim;

    private Animation userNameAnim;
    private Animation giftNameAnim;

    /**
     * Only the message constructor sets this, and init reads it straight away, so init needs a
     * non-null message.
     */
    private GiftAnimMessage giftMessage;

    // Built from a layout there is no message to show yet; init runs from the message constructor.
    public LPGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LPGiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LPGiftView(Context context, GiftAnimMessage message) {
        super(context);
        giftMessage = message;
        init();
    }

    private void init() {
        giftInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.lp_gift_in);
        // The cast means lp_icon_scale must load as a ScaleAnimation, or init throws
        // ClassCastException.
        iconScaleAnim = (ScaleAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.lp_icon_scale);

        userNameAnim = AnimationUtils.loadAnimation(getContext(), R.anim.lp_username_in);
        giftNameAnim = AnimationUtils.loadAnimation(getContext(), R.anim.lp_giftname_in);

        LayoutInflater.from(getContext()).inflate(R.layout.lp_item_gift_animal, this);
        // Any layout params set before this are replaced with wrap-content LinearLayout params.
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final MagicTextView giftNumView = (MagicTextView) findViewById(R.id.giftNum);
        final TextView userNameView = (TextView) findViewById(R.id.send_user);
        final TextView giftNameView = (TextView) findViewById(R.id.gift_name);
        final ImageView giftImage = (ImageView) findViewById(R.id.ivgift);
        final RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.rlparent);
        final ImageView userIcon = (ImageView) findViewById(R.id.user_icon);


        giftNameView.setText(giftMessage.getGiftName());
        userNameView.setText(giftMessage.getUserName());
        giftImage.setImageResource(giftMessage.getGiftRes());
        AppUtils.loadAvatar(getContext(),userIcon,giftMessage.getHeaderUrl(),R.drawable.face);

        // The avatar scale is the first step of the chain, and every later step starts from the
        // listeners set below.
        userIcon.startAnimation(iconScaleAnim);

        // the tag holds the combo count currently shown
        giftNumView.setTag(1);

        // The first stamp is taken at creation, and each finished pulse refreshes it.
        giftMessage.setUpdateTime(System.currentTimeMillis());

        // Storing the message as this view's own tag is how pulseNumber reaches it through
        // getTag().
        setTag(giftMessage);

        iconScaleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The names and root layout are made visible only here, after the avatar scale has
                // ended.
                userNameView.setVisibility(View.VISIBLE);
                giftNameView.setVisibility(View.VISIBLE);
                rootLayout.setVisibility(View.VISIBLE);
                rootLayout.startAnimation(giftInAnim);
                userNameView.startAnimation(userNameAnim);
                giftNameView.startAnimation(giftNameAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        giftInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only type codes 1001 to 1004 make the count visible, but the pulses and tag
                // counting below run for every type.
                if (giftMessage.getGiftType() == 1001|| giftMessage.getGiftType() == 1002|| giftMessage.getGiftType() == 1003|| giftMessage.getGiftType() == 1004){
                    giftNumView.setVisibility(View.VISIBLE);
                }

                giftImage.setVisibility(View.VISIBLE);
                // On the first call the tag is still 1, so this shows "x1".
                giftNumView.setText("x" + giftNumView.getTag());
                pulseNumber(giftNumView);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * Each pulse scales the view from 1.5 to 1.0 over 75 ms with overshoot, then adds one to its
     * Integer tag and repeats while the tag is no more than the message's gift number. With a gift
     * number of 3 it shows x1, x2 and x3, and after the third pulse the tag reaches 4, so the
     * combo is flagged as over. A gift number below 1 still gives one pulse at x1.
     */
    public void pulseNumber(final View view) {
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "scaleX", 1.5f, 1.0f);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, "scaleY", 1.5f, 1.0f);
        AnimatorSet s = new AnimatorSet();
        s.setDuration(75);
        s.setInterpolator(new OvershootInterpolator());
        s.playTogether(anim1, anim2);
        s.start();
        s.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                ((GiftAnimMessage)getTag()).setUpdateTime(System.currentTimeMillis());
                view.setTag(Integer.valueOf((int) view.getTag() + 1));
                // The view's tag holds the count, while the bare getTag() is this banner's tag,
                // the message.
                if (((Integer) view.getTag()) <= ((GiftAnimMessage)getTag()).getGiftNum()) {
                    ((MagicTextView) view).setText("x" + view.getTag());
                    pulseNumber(view);
                } else {
                    ((GiftAnimMessage)getTag()).setComboAnimationOver(true);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

    }
}
