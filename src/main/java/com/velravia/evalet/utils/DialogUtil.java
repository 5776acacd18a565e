/*
 * Builds, shows and dismisses every dialog and popup the app uses, and reports the user's choice
 * back through DialogClickListener. The loading dialog and its frame animation are kept in static
 * fields, so showLoadDialog and dismissLoadDialog work as a pair. The confirm, alert,
 * meeting-point, new-version and Bosch confirm dialogs all share one static AlertDialog, so
 * opening any of them first dismisses whichever is still showing. The phone-entry and points
 * dialogs use their own local Dialog instead and are not touched by that sharing. Button handlers
 * call the listener first and then dismiss the dialog; the grid pickers run in the other order.
 */
package com.velravia.evalet.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bosch.myspin.serversdk.MySpinServerSDK;
import com.velravia.evalet.BaseApplication;
import com.velravia.evalet.R;
import com.velravia.evalet.adapter.SelectMeetingPointAdapter;
import com.velravia.evalet.adapter.SimpleDataSelectAdapter;
import com.velravia.evalet.entity.MeetingPointData;
import com.velravia.evalet.entity.SimpleSelectedData;
import com.velravia.evalet.widget.BoschProgressDialog;
import com.velravia.evalet.widget.EValetRadioButton;
import com.velravia.evalet.widget.FlowRadioGroup;

import java.util.ArrayList;

/**
 * 弹出框
 *
 */
public class DialogUtil {
    /**
     * The single loading dialog made by showLoadDialog. It is replaced on each call, and
     * dismissLoadDialog only hides it, so the field keeps pointing at the last dialog.
     */
    private static Dialog mDialog;
    /**
     * The frame animation from the most recent createLoadingDialog call, even one made directly
     * without showLoadDialog. dismissLoadDialog stops it, since the animation was started apart
     * from showing the dialog.
     */
    private static AnimationDrawable animationDrawable;
    /**
     * Shared by showConfirmDialog, showDaiBoDialog, showAlertDialog, showNewVersionDialog and
     * showBoschConfirmDialog. Their button handlers read this field at click time rather than
     * holding their own dialog, so they dismiss whichever dialog is current when the click
     * arrives.
     */
    private static AlertDialog alertDialogWindow;
    /**
     * Content view of the most recently built shared dialog. It is reassigned at the start of each
     * builder and read only while that builder fills in texts and buttons.
     */
    private static View popupWindowView;

    //************************* 加载DIALOG ***********************************/
    public static Dialog createLoadingDialog(Context context, String msg) {
        // Inflated with no parent. The returned dialog is not shown here, so a caller that uses
        // this directly must call show itself.
        View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
        spaceshipImage.setImageResource(R.drawable.loading);
        // 获取ImageView上的动画
        animationDrawable = (AnimationDrawable) spaceshipImage.getDrawable();
        // Started before the dialog exists. It keeps running until dismissLoadDialog stops it
        // through the static field.
        animationDrawable.start();
        tipTextView.setText(msg);// 设置加载信息

        Dialog c = new Dialog(context, R.style.ShareDialog);// 创建自定义样式dialog

        // Only touches outside are blocked. Back can still cancel the dialog, because
        // setCancelable is never called and a Dialog is cancelable by default.
        c.setCanceledOnTouchOutside(false);// 点击外部不可取消
        // MATCH_PARENT on both sides lets the dialog's style decide how the layout covers the
        // screen.
        c.setContentView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));// 设置布局

        return c;

    }

    public static void showLoadDialog(Context c, String msg) {
        // Hides a loading dialog that is still showing, so only one is tracked.
        // createLoadingDialog then overwrites animationDrawable, so only the newest animation can
        // be stopped later.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = createLoadingDialog(c, msg);
        mDialog.show();
    }

    /**
     * Does nothing when no loading dialog was ever created or it is already hidden. The animation
     * check is separate because it runs whether or not the dialog is visible.
     */
    public static void dismissLoadDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
    }
//******************************************************************************/

    public static void showProgress(ProgressDialog progressDialog, String strMessage) {
        // A null dialog is ignored, so callers may pass a dialog they have not built yet.
        if (progressDialog == null) return;

        // Hides a dialog that is already visible before the new message is set and it is shown
        // again.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog.setMessage(strMessage);
        progressDialog.show();
    }

    public static void dismissProgress(ProgressDialog progressDialog) {
        if (progressDialog != null && progressDialog.isShowing()) {
            // Any exception thrown by dismiss is logged through LogUtil.d and not passed to the
            // caller.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                LogUtil.d("Exception", e.getMessage() + e);
            }
        }
    }

    /**
     * Shows a full-screen PopupWindow with a grid of SimpleSelectedData options, laid out in lines
     * columns. Tapping an item closes the popup and passes that item to onClickOk. Tapping the
     * container behind the grid closes it and calls onClickCancle. value, when not empty, is
     * handed to the adapter as the current selection id. A null context, parent or list shows
     * nothing, while an empty list shows an empty grid.
     */
    public static void showSimpleSelectDialog(Context context, View parent, String title,
                                              int lines, String value, ArrayList<SimpleSelectedData> selectedList,
                                              final DialogClickListener<SimpleSelectedData> selectedListener) {
        if (context == null || parent == null || selectedList == null) {
            return;
        }

        View view = View.inflate(context, R.layout.dialog_plate_select, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_dialog_title);
        if (tvTitle != null) {
            if (title != null) {
                tvTitle.setText(title);
            }
        }

        // Sized to fill the screen, so layout_pop_container catches taps around the grid. Because
        // it is focusable, back can close it too, but that path never calls onClickCancle, since
        // only the container click does.
        final PopupWindow popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popWindow.setFocusable(true);
        View btnLayout = view.findViewById(R.id.layout_pop_container);
        btnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                if (selectedListener != null)
                    selectedListener.onClickCancle();
            }
        });

        SimpleDataSelectAdapter plateListAdapter = new SimpleDataSelectAdapter(
                context, selectedList, new SimpleDataSelectAdapter.OnDataSelectListener() {
            // Dismisses before forwarding the choice, so a listener that opens another popup does
            // not sit under this one.
            @Override
            public void onDataSelect(SimpleSelectedData data) {
                popWindow.dismiss();
                if (selectedListener != null)
                    selectedListener.onClickOk(data);
            }
        });

        // A null or empty value leaves the adapter's default selection untouched.
        if (!TextUtils.isEmpty(value)) {
            plateListAdapter.setCurSelectId(value);
        }

        GridView gridView = (GridView) view.findViewById(R.id.gv_plate_list);
        // lines sets the column count. For example, lines = 3 with seven items gives rows of 3, 3
        // and 1.
        gridView.setNumColumns(lines);

        gridView.setAdapter(plateListAdapter);

        if (!popWindow.isShowing()) {
            popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Same flow as showSimpleSelectDialog, on the same dialog_plate_select layout, but it lists
     * MeetingPointData through SelectMeetingPointAdapter. The chosen point goes to onClickOk, and
     * a container tap goes to onClickCancle. Null context, parent or list shows nothing.
     */
    public static void showSelectMeetingPointDialog(Context context, View parent, String title,
                                                    int lines, String value, ArrayList<MeetingPointData> selectedList,
                                                    final DialogClickListener<MeetingPointData> selectedListener) {
        if (context == null || parent == null || selectedList == null) {
            return;
        }

        View view = View.inflate(context, R.layout.dialog_plate_select, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_dialog_title);
        if (tvTitle != null) {
            if (title != null) {
                tvTitle.setText(title);
            }
        }

        // Full-screen and focusable, as in showSimpleSelectDialog. Closing it with back skips the
        // listener.
        final PopupWindow popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popWindow.setFocusable(true);
        View btnLayout = view.findViewById(R.id.layout_pop_container);
        btnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                if (selectedListener != null)
                    selectedListener.onClickCancle();
            }
        });

        SelectMeetingPointAdapter meetingPointSelectAdapter = new SelectMeetingPointAdapter(
                context, selectedList, new SelectMeetingPointAdapter.OnDataSelectListener() {
            @Override
            public void onDataSelect(MeetingPointData data) {
                popWindow.dismiss();
                if (selectedListener != null)
                    selectedListener.onClickOk(data);
            }
        });

        // An empty value keeps the adapter's own initial selection.
        if (!TextUtils.isEmpty(value)) {
            meetingPointSelectAdapter.setCurSelectId(value);
        }

        GridView gridView = (GridView) view.findViewById(R.id.gv_plate_list);
        gridView.setNumColumns(lines);

        gridView.setAdapter(meetingPointSelectAdapter);

        if (!popWindow.isShowing()) {
            popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
    }

    //******************************** CONFIRM DIALOG DIAOLOG **********************************//
    public static AlertDialog showConfirmDialog(Context context, String title, String message, final DialogClickListener<String> listener) {

        // Passes the fixed labels 确定 and 取消, so both buttons are always visible.
        return showConfirmDialog(context, title, message, "确定", "取消", listener);
    }

    /**
     * Adapts a pair of DialogInterface.OnClickListener callbacks to showConfirmDialog. The built
     * dialog is not returned to the caller.
     */
    public static void showAlertDialog(Context context, String title, String message, String okTxt, String cancelTxt,
                                       final DialogInterface.OnClickListener ok, final DialogInterface.OnClickListener cancel) {
        DialogUtil.showConfirmDialog(context, title, message, okTxt, cancelTxt, new DialogUtil.DialogClickListener<String>() {
            @Override
            public void onClickOk(String data) {
                if (ok != null) {
                    // The handler receives a null dialog and which = 0, so it must not rely on
                    // either argument.
                    ok.onClick(null, 0);
                }
            }

            @Override
            public void onClickCancle() {
                if (cancel != null) {
                    cancel.onClick(null, 0);
                }
            }

        });
    }

    /**
     * Builds the shared two-button confirm dialog from dialog_confirm. Both buttons report through
     * confirmLinstener and then dismiss the dialog; onClickOk always receives null. Empty button
     * labels hide those buttons, and an empty title hides the title row. The returned dialog is
     * the same object kept in alertDialogWindow.
     */
    public static AlertDialog showConfirmDialog(Context context, String title, String message, String okTxt, String cancelTxt, final DialogClickListener<String> confirmLinstener) {
        popupWindowView = View.inflate(context, R.layout.dialog_confirm, null);

        // Hides any shared dialog still on screen before the field is reassigned.
        if (alertDialogWindow != null && alertDialogWindow.isShowing()) {
            alertDialogWindow.dismiss();
        }
        alertDialogWindow = new AlertDialog.Builder(context).create();

        // show runs before setContentView, so the AlertDialog has already installed its own
        // content. Setting the window content afterwards replaces that with the custom layout.
        alertDialogWindow.show();
        alertDialogWindow.getWindow().setContentView(popupWindowView);
        // Set after the content so the window stretches across the screen instead of wrapping the
        // layout.
        alertDialogWindow.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        TextView titleView = (TextView) popupWindowView.findViewById(R.id.tv_dialog_title);
        TextView contentView = (TextView) popupWindowView.findViewById(R.id.tv_dialog_msg);
        if (titleView != null) {
            // A null or empty title hides both the title and the tv_devider divider. The divider
            // is only hidden when the title view exists.
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setText("");
                titleView.setVisibility(View.GONE);
                popupWindowView.findViewById(R.id.tv_devider).setVisibility(View.GONE);
            }
        }
        if (message != null && contentView != null) {
            // \r\n is replaced before \n. In the other order, "a\r\nb" would turn into "a\r<br/>b"
            // and leave a stray carriage return.
            message = message.replaceAll("\\r\\n", "<br/>");
            message = message.replaceAll("\\n", "<br/>");
            // The message is parsed as HTML, so tags such as <b> take effect, and a literal < in
            // plain text may be read as markup.
            contentView.setText(Html.fromHtml(message));
        }

        final Button confirmButton = (Button) popupWindowView.findViewById(R.id.btn_dialog_ok);
        final Button cancelButton = (Button) popupWindowView.findViewById(R.id.btn_dialog_cancle);

        // A null or empty label hides its button. For example, cancelTxt = "" leaves a single OK
        // button.
        if (!TextUtils.isEmpty(okTxt) && confirmButton != null) {
            confirmButton.setText(okTxt);
            confirmButton.setVisibility(View.VISIBLE);
        } else if (confirmButton != null) {
            confirmButton.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(cancelTxt) && cancelButton != null) {
            cancelButton.setText(cancelTxt);
            cancelButton.setVisibility(View.VISIBLE);
        } else if (cancelButton != null) {
            cancelButton.setVisibility(View.GONE);
        }

        if (confirmButton != null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (confirmLinstener != null) {
                        // The listener runs before the dismiss, so it can still inspect or reuse
                        // alertDialogWindow. A listener that opens another shared dialog has that
                        // new dialog dismissed right after, because the check reads the field.
                        confirmLinstener.onClickOk(null);
                        if (alertDialogWindow != null && alertDialogWindow.isShowing()) {
                            alertDialogWindow.dismiss();
                        }

                    } else if (alertDialogWindow != null && alertDialogWindow.isShowing()) {
                        alertDialogWindow.dismiss();
                    }
                }
            });
        }

        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (confirmLinstener != null) {
                        // Cancel follows the same order as OK: listener first, then dismissing the
                        // current shared dialog.
                        confirmLinstener.onClickCancle();
                        if (alertDialogWindow != null && alertDialogWindow.isShowing()) {
                            alertDialogWindow.dismiss();
                        }

                    } else if (alertDialogWindow != null && alertDialogWindow.isShowing()) {
                        alertDialogWindow.dismiss();
                    }
                }
            });
        }

        // Outside touches are ignored. Back still cancels, and that path reports nothing to the
        // listener.
        alertDialogWindow.setCanceledOnTouchOutside(false);
        if (!alertDialogWindow.isShowing()) {
            alertDialogWindow.show();
        }

        return alertDialogWindow;
    }

    /**
     * Builds a shared dialog from dialog_vpark that offers hangZhanList as radio buttons, labelled
     * with each item's getAirTerminal. OK passes the checked MeetingPointData, or null when none
     * is checked, then dismisses. Cancel calls onClickCancle. The buttons and radio group are used
     * without null checks, so the layout must contain all three ids.
     */
    public static AlertDialog showDaiBoDialog(Context context, String title, String message, ArrayList<MeetingPointData> hangZhanList, final DialogClickListener<MeetingPointData> confirmLinstener) {
        popupWindowView = View.inflate(context, R.layout.dialog_vpark, null);

        if (alertDialogWindow != null && alertDialogWindow.isShowing()) {
            alertDialogWindow.dismiss();
        }
        alertDialogWindow = new AlertDialog.Builder(context).create();

        alertDialogWindow.show();
        alertDialogWindow.getWindow().setContentView(popupWindowView);
        alertDialogWindow.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        TextView titleView = (TextView) popupWindowView.findViewById(R.id.tv_dialog_title);
        TextView contentView = (TextView) popupWindowView.findViewById(R.id.tv_dialog_msg);
        if (titleView != null) {
            // The title text falls back to 服务提示 for null or whitespace-only titles, but the view
            // is hidden just below whatever the text is.
            if (title != null && title.trim().length() != 0) {
                titleView.setText(title);
            } else {
                titleView.setText("服务提示");
            }
            titleView.setVisibility(View.GONE);
        }
        if (message != null && contentView != null) {
            // Plain text here, unlike the other dialogs, so no HTML parsing and no newline
            // conversion.
            contentView.setText(message);
        }

        final Button confirmButton = (Button) popupWindowView.findViewById(R.id.btn_dialog_ok);
        final Button cancelButton = (Button) popupWindowView.findViewById(R.id.btn_dialog_cancle);
        final FlowRadioGroup flowRadioGroup = (FlowRadioGroup) popupWindowView.findViewById(R.id.rg_hangzhan);
        flowRadioGroup.setColumeSize(2);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (confirmLinstener != null) {
                    MeetingPointData hangzhanzi = null;
                    // Takes the first checked child. Its tag is the MeetingPointData attached when
                    // the buttons were built, so the order matches hangZhanList.
                    for (int i = 0; i < flowRadioGroup.getChildCount(); i++) {
                        RadioButton rb = (RadioButton) flowRadioGroup.getChildAt(i);
                        if (rb.isChecked()) {
                            hangzhanzi = (MeetingPointData) rb.getTag();
                            break;
                        }
                    }
                    // hangzhanzi is null when the list was empty, because the confirm button is
                    // enabled without any radio buttons in that case.
                    confirmLinstener.onClickOk(hangzhanzi);
                    if (alertDialogWindow != null && alertDialogWindow.isShowing()) {
                        alertDialogWindow.dismiss();
                    }

                } else if (alertDialogWindow != null && alertDialogWindow.isShowing()) {
                    alertDialogWindow.dismiss();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (confirmLinstener != null) {
                    confirmLinstener.onClickCancle();
                    if (alertDialogWindow != null && alertDialogWindow.isShowing()) {
                        alertDialogWindow.dismiss();
                    }

                } else if (alertDialogWindow != null && alertDialogWindow.isShowing()) {
                    alertDialogWindow.dismiss();
                }
            }
        });

        // A null or empty list hides the group and enables OK at once, so OK then reports null.
        if (hangZhanList == null || hangZhanList.isEmpty()) {
            popupWindowView.findViewById(R.id.rg_hangzhan).setVisibility(View.GONE);
            confirmButton.setEnabled(true);
        } else {
            popupWindowView.findViewById(R.id.rg_hangzhan).setVisibility(View.VISIBLE);
            // One shared click handler: any radio tap enables OK, since that tap checks a button.
            View.OnClickListener onClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    confirmButton.setEnabled(true);

                }
            };
            // Clears buttons from any earlier contents before adding the current list.
            flowRadioGroup.removeAllViews();
            for (int i = 0; i < hangZhanList.size(); i++) {
                MeetingPointData hangzhanzi = hangZhanList.get(i);
                EValetRadioButton rb = new EValetRadioButton(context);
                rb.setTag(hangzhanzi);
                rb.setText(hangzhanzi.getAirTerminal());
                rb.setButtonDrawable(R.drawable.selector_checkbox);
                rb.setSingleLine(true);
                // Single line and an 8-em width give every option the same width regardless of
                // label length.
                rb.setEms(8);
                rb.setOnClickListener(onClickListener);
                flowRadioGroup.addView(rb, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            // With exactly one item it is pre-checked and OK is enabled. With two or more, OK
            // stays disabled until the user taps one, so OK never reports null in that case.
            if (hangZhanList.size() == 1) {
                RadioButton rb = (RadioButton) flowRadioGroup.getChildAt(0);
                rb.setChecked(true);
                confirmButton.setEnabled(true);
            } else {
                confirmButton.setEnabled(false);
            }
        }

        alertDialogWindow.setCanceledOnTouchOutside(false);
        if (!alertDialogWindow.isShowing()) {
            alertDialogWindow.show();
        }

        return alertDialogWindow;
    }

    /**
     * Base for the single-button alert: it gives onClickCancle an empty body, so callers only
     * implement onClickOk.
     */
    public abstract static class AlertDialogClickListener<T> implements DialogClickListener<T> {
        @Override
        public void onClickCancle() {
        }
    }

    /**
     * Builds a one-button shared dialog from dialog_alert. A blank title is replaced with 服务提示 and
     * stays visible. The message gets the same newline-to-<br/> and HTML handling as
     * showConfirmDialog. OK calls onClickOk(null) and then dismisses; an empty okTxt hides the
     * only button, leaving back as the way out.
     */
    public static AlertDialog showAlertDialog(Context context, String title, String message, String okTxt, final AlertDialogClickListener<String> confirmLinstener) {
        popupWindowView = View.inflate(context, R.layout.dialog_alert, null);

        if (alertDialogWindow != null && alertDialogWindow.isShowing()) {
            alertDialogWindow.dismiss();
        }
        alertDialogWindow = new AlertDialog.Builder(context).create();

        alertDialogWindow.show();
        alertDialogWindow.getWindow().setContentView(popupWindowView);
        alertDialogWindow.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        TextView titleView = (TextView) popupWindowView.findViewById(R.id.tv_dialog_title);
        TextView contentView = (TextView) popupWindowView.findViewById(R.id.tv_dialog_msg);
        if (titleView != null) {
            // trim makes a whitespace-only title such as "  " count as blank, so the default text
            // is shown.
            if (title != null && title.trim().length() != 0) {
                titleView.setText(title);
            } else {
                titleView.setText("服务提示");
            }
        }
        if (message != null && contentView != null) {
            // Carriage-return pairs are converted first so that each \r\n becomes one <br/> with
            // no stray \r.
            message = message.replaceAll("\\r\\n", "<br/>");
            message = message.replaceAll("\\n", "<br/>");
            contentView.setText(Html.fromHtml(message));
        }

        final Button confirmButton = (Button) popupWindowView.findViewById(R.id.btn_dialog_ok);

        if (!TextUtils.isEmpty(okTxt) && confirmButton != null) {
            confirmButton.setText(okTxt);
            confirmButton.setVisibility(View.VISIBLE);
        } else if (confirmButton != null) {
            confirmButton.setVisibility(View.GONE);
        }


        if (confirmButton != null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (confirmLinstener != null) {
                        confirmLinstener.onClickOk(null);
                        if (alertDialogWindow != null && alertDialogWindow.isShowing()) {
                            alertDialogWindow.dismiss();
                        }

                    } else if (alertDialogWindow != null && alertDialogWindow.isShowing()) {
                        alertDialogWindow.dismiss();
                    }
                }
            });
        }

        alertDialogWindow.setCanceledOnTouchOutside(false);
        if (!alertDialogWindow.isShowing()) {
            alertDialogWindow.show();
        }

        return alertDialogWindow;
    }

    /**
     * Result callback used by every dialog here. onClickOk receives null from the confirm, alert
     * and new-version dialogs, the formatted phone text from showXferDialog, the clicked button
     * from showJiFenOnlineDialog, and the chosen item from the pickers.
     */
    public interface DialogClickListener<T> {
        void onClickOk(T data);

        void onClickCancle();
    }
    //******************************** CONFIRM DIALOG DIAOLOG **********************************//

    public static Dialog showXferDialog(Context context, final DialogClickListener<String> confirmLinstener) {
        // Asks for a phone number in dialog_xfer. The text is reformatted against a spaced pattern
        // while typing, and OK stays disabled until the text fills that pattern.
        final View view = View.inflate(context, R.layout.dialog_xfer, null);

        // A local dialog that shadows the static field. Opening a shared confirm dialog does not
        // dismiss it, and it does not dismiss them.
        final Dialog alertDialogWindow = new Dialog(context, R.style.transparentDialog);

        alertDialogWindow.show();
        alertDialogWindow.getWindow().setContentView(view);
        alertDialogWindow.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        final Button btnOk = (Button) view.findViewById(R.id.btn_dialog_ok);
        final Button cancelButton = (Button) view.findViewById(R.id.btn_dialog_cancle);
        final EditText etPhone = (EditText) view.findViewById(R.id.et_phone);
        // Starts disabled because the field starts empty.
        btnOk.setEnabled(false);
        etPhone.addTextChangedListener(new TextWatcher() {
            // Pattern of 13 characters: 11 digit slots split by two spaces.
            String str = "### #### ####";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Remove our listener to prevent infinite recursion
                etPhone.removeTextChangedListener(this);

                // FormatUtil.formatNumber reshapes the raw text to the pattern. Calling setText
                // while this watcher is attached would run it again, which is why it is removed
                // around the edit.
                String phone = FormatUtil.formatNumber(s.toString(), str);

                // Set the cell number and fix the cursor location
                etPhone.setText(phone);
                // The cursor always jumps to the end, even after an edit in the middle.
                etPhone.setSelection(etPhone.getText().length());

                // Only a length check: a 13-character result such as "123 4567 8901" enables OK,
                // and anything shorter disables it.
                btnOk.setEnabled(str.length() == etPhone.getText().length());

                // Restore our listener
                etPhone.addTextChangedListener(this);
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text still contains the pattern's spaces when passed to the listener.
                String phone = etPhone.getText().toString();
                if (confirmLinstener != null) {
                    confirmLinstener.onClickOk(phone);
                }

                if (alertDialogWindow != null && alertDialogWindow.isShowing()) {
                    alertDialogWindow.dismiss();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (confirmLinstener != null) {
                    confirmLinstener.onClickCancle();
                }

                if (alertDialogWindow != null && alertDialogWindow.isShowing()) {
                    alertDialogWindow.dismiss();
                }
            }
        });

        alertDialogWindow.setCanceledOnTouchOutside(false);
        if (!alertDialogWindow.isShowing()) {
            alertDialogWindow.show();
        }
        // Focus is requested after the dialog is visible, and SHOW_FORCED opens the soft keyboard
        // so typing can start at once.
        etPhone.setFocusableInTouchMode(true);
        etPhone.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(etPhone, InputMethodManager.SHOW_FORCED);
        return alertDialogWindow;
    }

    /**
     * One-button dialog on its own local Dialog. The button passes itself as the View to onClickOk
     * and then closes the dialog; onClickCancle is never called here.
     */
    public static Dialog showJiFenOnlineDialog(Context context, final DialogClickListener<View> confirmLinstener) {
        final View view = View.inflate(context, R.layout.dialog_jifen_online, null);

        final Dialog alertDialogWindow = new Dialog(context, R.style.transparentDialog);

        alertDialogWindow.show();
        alertDialogWindow.getWindow().setContentView(view);
        alertDialogWindow.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        final Button btnOk = (Button) view.findViewById(R.id.btn_jifen_online);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (confirmLinstener != null) {
                    confirmLinstener.onClickOk(v);
                }

                if (alertDialogWindow != null && alertDialogWindow.isShowing()) {
                    alertDialogWindow.dismiss();
                }
            }
        });
        alertDialogWindow.setCanceledOnTouchOutside(false);
        if (!alertDialogWindow.isShowing()) {
            alertDialogWindow.show();
        }
        return alertDialogWindow;
    }

    /**
     * Reuses dialog_confirm and the shared dialog. The title and divider are always hidden, and
     * titleView is used without a null check. The message is parsed as HTML without newline
     * conversion, so plain \n characters fold into spaces. Both buttons report through
     * confirmLinstener, with onClickOk receiving null, and empty labels hide their buttons.
     */
    public static Dialog showNewVersionDialog(Context context, String message, String okTxt, String cancelTxt, final DialogClickListener<View> confirmLinstener) {
        popupWindowView = View.inflate(context, R.layout.dialog_confirm, null);

        if (alertDialogWindow != null && alertDialogWindow.isShowing()) {
            alertDialogWindow.dismiss();
        }
        alertDialogWindow = new AlertDialog.Builder(context).create();

        alertDialogWindow.show();
        alertDialogWindow.getWindow().setContentView(popupWindowView);
        alertDialogWindow.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        TextView titleView = (TextView) popupWindowView.findViewById(R.id.tv_dialog_title);
        TextView contentView = (TextView) popupWindowView.findViewById(R.id.tv_dialog_msg);
        titleView.setVisibility(View.GONE);
        popupWindowView.findViewById(R.id.tv_devider).setVisibility(View.GONE);
        if (message != null && contentView != null) {
            // No <br/> replacement here, so line breaks must already be HTML tags in message.
            contentView.setText(Html.fromHtml(message));
        }

        final Button confirmButton = (Button) popupWindowView.findViewById(R.id.btn_dialog_ok);
        final Button cancelButton = (Button) popupWindowView.findViewById(R.id.btn_dialog_cancle);

        if (!TextUtils.isEmpty(okTxt) && confirmButton != null) {
            confirmButton.setText(okTxt);
            confirmButton.setVisibility(View.VISIBLE);
        } else if (confirmButton != null) {
            confirmButton.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(cancelTxt) && cancelButton != null) {
            cancelButton.setText(cancelTxt);
            cancelButton.setVisibility(View.VISIBLE);
        } else if (cancelButton != null) {
            cancelButton.setVisibility(View.GONE);
        }


        if (confirmButton != null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (confirmLinstener != null) {
                        confirmLinstener.onClickOk(null);
                        if (alertDialogWindow != null && alertDialogWindow.isShowing()) {
                            alertDialogWindow.dismiss();
                        }

                    } else if (alertDialogWindow != null && alertDialogWindow.isShowing()) {
                        alertDialogWindow.dismiss();
                    }
                }
            });
        }

        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (confirmLinstener != null) {
                        confirmLinstener.onClickCancle();
                        if (alertDialogWindow != null && alertDialogWindow.isShowing()) {
                            alertDialogWindow.dismiss();
                        }

                    } else if (alertDialogWindow != null && alertDialogWindow.isShowing()) {
                        alertDialogWindow.dismiss();
                    }
                }
            });
        }

        alertDialogWindow.setCanceledOnTouchOutside(false);
        if (!alertDialogWindow.isShowing()) {
            alertDialogWindow.show();
        }

        return alertDialogWindow;
    }

    /**
     * Dismisses without checking isShowing; a null dialog is ignored.
     */
    public static void dismissDialog(Dialog alertDialogWindow) {
        if (alertDialogWindow != null) {
            alertDialogWindow.dismiss();
        }
    }

    public static void showBoschProgressDialog(BoschProgressDialog boschProgressDialog, String strMessage) {


        // Same order as showProgress: a visible dialog is hidden and shown again so the new
        // message appears. Null is ignored.
        if (boschProgressDialog != null && boschProgressDialog.isShowing()) {
            boschProgressDialog.dismiss();
        }
        if (boschProgressDialog != null) {
            boschProgressDialog.setMessage(strMessage);
            boschProgressDialog.show();
        }
    }

    public static void dismissBoschProgressDialog(BoschProgressDialog boschProgressDialog) {
        if (boschProgressDialog != null && boschProgressDialog.isShowing()) {
            boschProgressDialog.dismiss();
        }
    }

    /**
     * Same flow as the full showConfirmDialog, but on dialog_confirm_bosch and its own view ids.
     * In auto mode the new dialog is registered with MySpinServerSDK.
     */
    public static AlertDialog showBoschConfirmDialog(Context context, String title, String message, String okTxt, String cancelTxt, final DialogClickListener<String> confirmLinstener) {
        popupWindowView = View.inflate(context, R.layout.dialog_confirm_bosch, null);

        if (alertDialogWindow != null && alertDialogWindow.isShowing()) {
            alertDialogWindow.dismiss();
        }
        alertDialogWindow = new AlertDialog.Builder(context).create();
        // Registration happens before the first show, so the dialog is known to the SDK before it
        // appears.
        if (BaseApplication.isAutoModel()) {
            MySpinServerSDK.sharedInstance().registerDialog(alertDialogWindow);
        }

        alertDialogWindow.show();
        alertDialogWindow.getWindow().setContentView(popupWindowView);

        alertDialogWindow.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        TextView titleView = (TextView) popupWindowView.findViewById(R.id.tv_dialog_bosch_title);
        TextView contentView = (TextView) popupWindowView.findViewById(R.id.tv_dialog_bosch_msg);
        // A missing title view or an empty title hides the divider. The divider lookup has no null
        // check, so that id must exist in the layout.
        if (titleView != null && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            if (titleView != null) {
                titleView.setText("");
                titleView.setVisibility(View.GONE);
            }
            popupWindowView.findViewById(R.id.tv_devider_bosch).setVisibility(View.GONE);
        }
        if (message != null && contentView != null) {
            // \r\n first, then \n, so each line break becomes exactly one <br/> before HTML
            // parsing.
            message = message.replaceAll("\\r\\n", "<br/>");
            message = message.replaceAll("\\n", "<br/>");
            contentView.setText(Html.fromHtml(message));
        }

        final Button confirmButton = (Button) popupWindowView.findViewById(R.id.btn_dialog_bosch_ok);
        final Button cancelButton = (Button) popupWindowView.findViewById(R.id.btn_dialog_bosch_cancle);

        if (!TextUtils.isEmpty(okTxt) && confirmButton != null) {
            confirmButton.setText(okTxt);
            confirmButton.setVisibility(View.VISIBLE);
        } else if (confirmButton != null) {
            confirmButton.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(cancelTxt) && cancelButton != null) {
            cancelButton.setText(cancelTxt);
            cancelButton.setVisibility(View.VISIBLE);
        } else if (cancelButton != null) {
            cancelButton.setVisibility(View.GONE);
        }


        if (confirmButton != null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (confirmLinstener != null) {
                        // onClickOk always receives null. The listener runs before the shared
                        // dialog is dismissed.
                        confirmLinstener.onClickOk(null);
                        if (alertDialogWindow != null && alertDialogWindow.isShowing()) {
                            alertDialogWindow.dismiss();
                        }

                    } else if (alertDialogWindow != null && alertDialogWindow.isShowing()) {
                        alertDialogWindow.dismiss();
                    }
                }
            });
        }

        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (confirmLinstener != null) {
                        confirmLinstener.onClickCancle();
                        if (alertDialogWindow != null && alertDialogWindow.isShowing()) {
                            alertDialogWindow.dismiss();
                        }

                    } else if (alertDialogWindow != null && alertDialogWindow.isShowing()) {
                        alertDialogWindow.dismiss();
                    }
                }
            });
        }

        // As in the other shared dialogs, outside touches are ignored while back still cancels
        // without a callback.
        alertDialogWindow.setCanceledOnTouchOutside(false);
        if (!alertDialogWindow.isShowing()) {
            alertDialogWindow.show();
        }

        return alertDialogWindow;
    }

    //******************************** CONFIRM DIALOG DIAOLOG **********************************//
    public static AlertDialog showBoschConfirmDialog(Context context, String title, String message, final DialogClickListener<String> listener) {

        // Passes the fixed labels 确定 and 取消, so both Bosch buttons are shown.
        return showBoschConfirmDialog(context, title, message, "确定", "取消", listener);
    }
}
