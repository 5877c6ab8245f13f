package socialsmoke;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.github.bassaer.chatmessageview.models.Message;
import com.github.bassaer.chatmessageview.models.User;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.ui.ChatViewModify;
import com.torrizo.hilolive.ui.customviews.OfflineDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SocialSmokeTest {
    @Test
    public void layoutsInflate() {
        ContextThemeWrapper ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_AppCompat_Light_NoActionBar);
        LayoutInflater inf = LayoutInflater.from(ctx);
        int[] layouts = {R.layout.fragment_session_list, R.layout.fragment_sessionlist, R.layout.activity_session_list, R.layout.fragment_messagetab,
                R.layout.activity_chat_modify, R.layout.activity_chat, R.layout.activity_info_new, R.layout.popupwindow_share, R.layout.activity_info_edit,
                R.layout.activity_info_edit_new, R.layout.popupwindow_choose_gender, R.layout.popupwindow_avator_big, R.layout.popupwindow_choose_picture,
                R.layout.popupwindow_avator_normal, R.layout.activity_userinfo_edit_textfield, R.layout.activity_bind_phone, R.layout.activity_user_info,
                R.layout.activity_userlist, R.layout.listview_session_item, R.layout.listview_user_item, R.layout.offline_dialog};
        for (int l : layouts) {
            assertNotNull(inf.inflate(l, null));
        }
        View chat = inf.inflate(R.layout.activity_chat_modify, null);
        assertTrue(((ImageView) chat.findViewById(R.id.face4)).getDrawable() instanceof BitmapDrawable);
        ChatViewModify cv = (ChatViewModify) chat.findViewById(R.id.chat_view_modify);
        assertTrue(cv.inputView.getParent() instanceof LinearLayout);
        User u = new User(1, "a", null);
        cv.send(new Message.Builder().setUser(u).setRightMessage(true).setMessageText("hi").build());
        cv.receive(new Message.Builder().setUser(u).setRightMessage(false).setMessageText("yo").build());
        cv.prependMessage(new Message.Builder().setUser(u).setRightMessage(false).setMessageText("old").build());
        assertEquals(3, cv.messageListView.getAdapter().getCount());
        cv.messageListView.getAdapter().getView(0, null, cv.messageListView);
        cv.setInputText("x");
        assertEquals("x", cv.getInputText());
        OfflineDialog d = new OfflineDialog(ctx, "tip", "ok");
        d.show();
        assertTrue(d.isShowing());
    }

    @Test
    public void pickers() {
        android.app.Activity a = org.robolectric.Robolectric.buildActivity(com.zaaach.citypicker.CityPickerActivity.class).setup().get();
        android.widget.ListView lv = (android.widget.ListView) a.findViewById(android.R.id.content).getRootView().findViewById(android.R.id.content);
        assertNotNull(lv);
        final String[] got = new String[1];
        new com.bruce.pickerview.popwindow.DatePickerPopWin.Builder(a, new com.bruce.pickerview.popwindow.DatePickerPopWin.OnDatePickedListener() {
            public void onDatePickCompleted(int y, int m, int d, String s) { got[0] = s; }
        }).textConfirm("ok").textCancel("cancel").minYear(1900).maxYear(2050).showDayMonthYear(true).dateChose("1995-03-04").build().showPopWin(a);
        android.app.AlertDialog dlg = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dlg.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("1995-03-04", got[0]);
    }
}
