/*
 * Builds alert dialogs that show a tortoise or hare drawing, in one of four poses, beside a
 * message, under a dark-coloured title. newInstance picks a layout with the character on the left
 * or the right based on type and pose. It then sets the matching drawable and text and returns the
 * Builder unshown. The shorter overload chooses the tortoise when the recorder's default activity
 * type is skiing, and the hare otherwise. The constructors give any directly created instance a
 * white window background.
 */
package com.telrivik.ski2themoon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrivik.android.activitymanager.activities.ActivityType;
import com.telrivik.android.activityrecorder.ActivityRecorder;

public class CharacterAlertDialog extends AlertDialog {
    public enum CharacterType {TORTOISE, HARE}
    public enum CharacterPose {ACTION, PODIUM, THUMBS, TROPHY}

    /**
     * Builder here is AlertDialog.Builder, so the dialog it creates is a plain AlertDialog rather
     * than this subclass. A null title or message leaves that part unset.
     */
    public static Builder newInstance(Context ctxt, String title, String message, CharacterType type, CharacterPose pose){

        Builder builder = new Builder(ctxt);
        if (title != null){
            builder.setTitle(Html.fromHtml(String.format("<font color='#11103a'>%s</font>", title)));
        }
        LayoutInflater inflater = LayoutInflater.from(ctxt);
        View dialogLayout;
        ImageView ivChar;
        TextView tvMessage;
        // Tortoise with trophy, hare with thumbs, and any null type or pose fall through to the
        // right-hand layout, whose view ids differ from the left-hand ones.
        if (
            type == CharacterType.TORTOISE && (pose == CharacterPose.ACTION || pose == CharacterPose.PODIUM || pose == CharacterPose.THUMBS)
            || type == CharacterType.HARE && (pose == CharacterPose.ACTION || pose == CharacterPose.PODIUM || pose == CharacterPose.TROPHY)
        ) {
            dialogLayout = inflater.inflate(R.layout.dialog_char_left, null);
            ivChar = (ImageView) dialogLayout.findViewById(R.id.iv_dcl_character);
            tvMessage = (TextView) dialogLayout.findViewById(R.id.tv_dcl_content);
        } else {
            dialogLayout = inflater.inflate(R.layout.dialog_char_right, null);
            ivChar = (ImageView) dialogLayout.findViewById(R.id.iv_dcr_character);
            tvMessage = (TextView) dialogLayout.findViewById(R.id.tv_dcr_content);
        }
        ivChar.setImageResource(getDrawableResourceForCharTypeAndPose(type, pose));
        if (message != null){
            tvMessage.setText(message);
        }
        builder.setView(dialogLayout);
        return builder;
    }

    public static Builder newInstance(Context ctxt, String title, String message, CharacterPose pose){
        // The choice depends only on the recorder's default activity type, not on any activity in
        // progress.
        ActivityType activity = ActivityRecorder.getInstance().mDefaultActivityType;

        return (activity == ActivityType.SKIING)
            ? newInstance(ctxt, title, message, CharacterType.TORTOISE, pose)
            : newInstance(ctxt, title, message, CharacterType.HARE, pose);
    }

    /**
     * pose must not be null, because switching on a null enum throws NullPointerException. A null
     * type takes the hare branch.
     */
    private static int getDrawableResourceForCharTypeAndPose(CharacterType type, CharacterPose pose){
        int result = R.drawable.tortoise_alert_thumbs;

        if (type == CharacterType.TORTOISE){
            switch(pose){
                case ACTION:
                    result = R.drawable.tortoise_alert_action;
                    break;
                case PODIUM:
                    result = R.drawable.tortoise_alert_podium;
                    break;
                case THUMBS:
                    result = R.drawable.tortoise_alert_thumbs;
                    break;
                case TROPHY:
                    result = R.drawable.tortoise_alert_trophy;
                    break;
            }
        } else {
            switch(pose){
                case ACTION:
                    result = R.drawable.hare_alert_action;
                    break;
                case PODIUM:
                    result = R.drawable.hare_alert_podium;
                    break;
                case THUMBS:
                    result = R.drawable.hare_alert_thumbs;
                    break;
                case TROPHY:
                    result = R.drawable.hare_alert_trophy;
                    break;
            }
        }

        return result;

    }

    /**
     * Each constructor sets the window background to white once the base dialog has been built.
     */
    protected CharacterAlertDialog(Context context) {
        super(context);
        getWindow().setBackgroundDrawableResource(R.color.white);
    }

    protected CharacterAlertDialog(Context context, int theme) {
        super(context, theme);
        getWindow().setBackgroundDrawableResource(R.color.white);
    }

    protected CharacterAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        getWindow().setBackgroundDrawableResource(R.color.white);
    }
}
