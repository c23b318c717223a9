/*
 * Shows a popup with three screen positions (top, middle and bottom) and keeps its highlighted row
 * in step with the position a subclass reports. show() clears all three rows, selects the one that
 * getPosition() returns, then centres the popup over the activity's content view. setupListeners()
 * makes this class the touch listener for the three rows. A press moves the highlight to the
 * touched row, and a release passes that position to the subclass's selectPosition() and closes
 * the popup. Subclasses supply only getPosition() and selectPosition().
 */
package com.tortanor.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.teltelin.TeltelinApplication;
import com.teltelin.Strings;
import com.teltelin.ViewIds;
import com.teltelin.ui.BasePopup;

public abstract class PositionPickerPopup extends BasePopup implements View.OnTouchListener {

    public PositionPickerPopup(Activity activity, int layout) {
        super(activity, layout);
        
        // All three labels get the application's named typeface. The layout passed in must contain
        // these ids, or the setTypeface calls below fail on a null view.
        TextView textView = (TextView)rootView.findViewById(ViewIds.positionTopLabel);
        TextView textView1 = (TextView)rootView.findViewById(ViewIds.positionMiddleLabel);
        TextView textView2 = (TextView)rootView.findViewById(ViewIds.positionBottomLabel);
        
        textView.setTypeface(TeltelinApplication.getInstance().getTypeface(Strings.fontName));
        textView1.setTypeface(TeltelinApplication.getInstance().getTypeface(Strings.fontName));
        textView2.setTypeface(TeltelinApplication.getInstance().getTypeface(Strings.fontName));
    }

    @Override
    public final void show() {
        // Clearing every row first stops a highlight left over from an earlier show() from staying
        // lit next to the current one.
        setItemSelected(ViewIds.positionTop, false);
        setItemSelected(ViewIds.positionMiddle, false);
        setItemSelected(ViewIds.positionBottom, false);
        ScreenPosition screenposition = getPosition();
        // getPosition() must not return null, because a switch on a null enum throws
        // NullPointerException before the popup appears.
        switch (screenposition) {
        case TOP:
            setItemSelected(ViewIds.positionTop, true);
            break;
        case MIDDLE:
            setItemSelected(ViewIds.positionMiddle, true);
            break;
        case BOTTOM:
            setItemSelected(ViewIds.positionBottom, true);
            break;
        }
        // Anchoring to android.R.id.content with Gravity.CENTER and zero offsets puts the popup in
        // the middle of the window.
        popup.showAtLocation((View) activity.getWindow().getDecorView().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
    }

    @Override
    protected void setupListeners() {
        // The base listeners are kept, and the three row listeners are added on top of them.
        super.setupListeners();
        View topView = rootView.findViewById(ViewIds.positionTop);
        View middleView = rootView.findViewById(ViewIds.positionMiddle);
        View bottomView = rootView.findViewById(ViewIds.positionBottom);
        topView.setOnTouchListener(this);
        middleView.setOnTouchListener(this);
        bottomView.setOnTouchListener(this);
    }
    
    public abstract void selectPosition(ScreenPosition screenposition);
    
    public abstract ScreenPosition getPosition();

    @Override
    public boolean onTouch(View view, MotionEvent motionevent) {
        // A press only moves the highlight, so the rows stay mutually exclusive. The choice is
        // committed on release, and pressing the row that is already selected changes nothing.
        if (motionevent.getAction() == MotionEvent.ACTION_DOWN) {
            if (!view.isSelected()) {
                int i = view.getId();
                if (i == ViewIds.positionTop) {
                    setItemSelected(ViewIds.positionMiddle, false);
                    setItemSelected(ViewIds.positionBottom, false);
                    setItemSelected(ViewIds.positionTop, true);
                }
                else if (i == ViewIds.positionMiddle) {
                    setItemSelected(ViewIds.positionTop, false);
                    setItemSelected(ViewIds.positionBottom, false);
                    setItemSelected(ViewIds.positionMiddle, true);
                }
                else {
                    setItemSelected(ViewIds.positionTop, false);
                    setItemSelected(ViewIds.positionMiddle, false);
                    setItemSelected(ViewIds.positionBottom, true);
                }
            }
        }
        else
        if (motionevent.getAction() == MotionEvent.ACTION_UP) {
            // A release on a row reports that row's position and then dismisses the popup, so each
            // release closes it.
            int j = view.getId();
            if (j == ViewIds.positionTop)
                selectPosition(ScreenPosition.TOP);
            else
            if (j == ViewIds.positionMiddle)
                selectPosition(ScreenPosition.MIDDLE);
            else
                selectPosition(ScreenPosition.BOTTOM);
            popup.dismiss();
        }
        // Consuming every event, including the press, makes the row go on to receive its
        // ACTION_UP.
        return true;
    }
}
