/*
 * Runs a phone dial pad screen. Twelve key rows, a backspace and a call button send key events
 * into a number field. Two buffers track the keys as they are typed: one holds bracketed letter
 * groups and the other holds the plain characters. When T9 is enabled, each key starts a
 * background contact search over both buffers, and its cursor replaces the results list. Each text
 * change can also look up the number's country and the contact name off the main thread. Calling
 * strips formatting and then picks one of four routes: an echo contact, a direct dial, a
 * connectivity dialog, or a call to a normalized number that carries the selected country's dial
 * code. The tone player exists only between onResume and onPause.
 */
package com.tortanor.ui.dialer;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltelin.AppState;
import com.teltelin.Buddy;
import com.teltelin.ContactFactory;
import com.teltelin.DebugSettings;
import com.teltelin.Dimensions;
import com.teltelin.DrawableRes;
import com.teltelin.Drawables;
import com.teltelin.DtmfPlayer;
import com.teltelin.TeltelinApplication;
import com.teltelin.LayoutIds;
import com.teltelin.Strings;
import com.teltelin.TServiceId;
import com.teltelin.UserId;
import com.teltelin.ViewIds;
import com.teltelin.comm.ConnectionManager;
import com.teltelin.comm.ConnectivityChecker;
import com.teltelin.compat.Platform;
import com.teltelin.config.FeatureFlags;
import com.teltelin.contacts.ContactActions;
import com.teltelin.contacts.ContactsQuery;
import com.teltelin.logging.Logger;
import com.teltelin.session.Country;
import com.teltelin.session.CountryTable;
import com.teltelin.ui.CountryItem;
import com.teltelin.ui.CountryListAdapter;
import com.teltelin.ui.PhoneEditText;
import com.teltelin.ui.ToneCodes;
import com.teltelin.ui.widget.CustomDialogFragment;
import com.teltelin.ui.widget.DialogResultListener;
import com.teltelin.util.CallUtils;
import com.teltelin.contacts.ContactIdResolver;
import com.teltelin.util.ViewUtils;
import com.tortanor.ui.BaseTeltelinActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DialerPadFragment extends Fragment implements View.OnClickListener, DialogResultListener {
	

    TextView contactNameView;
	PhoneEditText numberField;
	ImageButton backspaceButton; 
    private View rootView;
	private Typeface typeface;
	FrameLayout callButton;
	DtmfPlayer toneGenerator;
    private ImageButton fabButton;
    private ScaleAnimation shrinkAnimation;
    private ScaleAnimation growAnimation;
    /**
     * Length of the field text after the last change. It is compared with the new length to spot a
     * deletion that emptied the field.
     */
    int previousLength;
	/**
	 * Set when the chosen picker item had no two-letter code. While it is set, emptying the field
	 * does not reload the default country.
	 */
	boolean countryUnset;
    Country country;
    /**
     * Plain characters typed on the pad, one per key: digits, '*', '#' and '+'. Backspace trims it
     * by one, and it goes to the contact query as its second argument.
     */
    StringBuilder digitBuffer;
    /**
     * The latest contact search. It is cancelled before a new one starts, so only the newest input
     * can replace the list cursor.
     */
    AsyncTask<Void, Void, Void> t9Task;
    /**
     * Single-thread pool, so contact searches run one at a time. It is created at the end of
     * onCreateView and shut down in onDestroyView.
     */
    ExecutorService executor;
    /**
     * One bracketed group per key, for example '2' then '3' gives [2ABC][3DEF]. It is passed to
     * the contact query as its first argument.
     */
    StringBuilder t9Buffer;
    
    FrameLayout dialerContainer;
    private List<LinearLayout> keyRows;
    private ImageButton menuButton;
	
    ScaleAnimation showAnimation;
    ScaleAnimation hideAnimation;
    /**
     * True from the moment the pad starts sliding out until the hide animation of the T9 panel
     * ends. It stops list scrolling from starting the slide again.
     */
    boolean dialPadHidden;
    /**
     * Window y of the touch shield, read during onCreateView. The hide animation translates the
     * pad back to this offset.
     */
    protected int panelStartY;
    private ImageView flagImage;
    View t9Panel;
	
	View pressHighlight;

    /**
     * Display height in pixels, used as the translation that moves the pad fully off screen.
     */
    int screenHeight;

	/**
	 * Request code for the add-to-contacts menu dialog. onDialogResult ignores results that carry
	 * any other code.
	 */
	private final int requestCode = 11;
	SearchResultsAdapter t9Adapter;

	
    /**
     * Index-aligned with keyChars and with the order in which onCreateView fills keyRows: index 0
     * is the zero key, 10 is star and 11 is pound. Reordering one of the three breaks the mapping
     * from key to digit.
     */
    int[] keyCodes = {
    		KeyEvent.KEYCODE_0,
    		KeyEvent.KEYCODE_1, 
    		KeyEvent.KEYCODE_2,
    		KeyEvent.KEYCODE_3,
    		KeyEvent.KEYCODE_4,
    		KeyEvent.KEYCODE_5,
    		KeyEvent.KEYCODE_6,
    		KeyEvent.KEYCODE_7,
    		KeyEvent.KEYCODE_8,
    		KeyEvent.KEYCODE_9,
    		KeyEvent.KEYCODE_STAR,
    		KeyEvent.KEYCODE_POUND
    };
    char[] keyChars = {
    		'0',
    		'1',
    		'2',
    		'3',
    		'4',
    		'5',
    		'6',
    		'7',
    		'8',
    		'9',
    		'*',
    		'#'
    		
    };
    
    /**
     * Pixel size of the circular press effect drawn over a key, read from resources in
     * onCreateView.
     */
    protected int keySize;

	private int keyMargin;
 
	private ListView resultsList;


	
	 /**
	  * Sends the key to the number field, keeps both buffers in step with it, then restarts the
	  * contact search and plays a tone. The buffers are only changed here and by the key
	  * listeners. A long press passes 200 as an extra argument to the tone player.
	  */
	 private void handleKeyInput( int keyCode, boolean longPress ) {
		KeyEvent keyEvent = new KeyEvent( KeyEvent.ACTION_DOWN, keyCode );
		numberField.onKeyDown( keyCode, keyEvent );
        if ( keyCode == KeyEvent.KEYCODE_DEL ) {
        	// Backspace drops the last bracketed group. In [2ABC][3DEF], "][" is found at index 5
        	// and everything from index 6 on is deleted, leaving [2ABC]. With a single group there
        	// is no "][", so the whole buffer is cleared.
        	int t9DelimIndex = t9Buffer.toString().lastIndexOf( "][" );
        	if ( t9DelimIndex > 0 ) {
        		t9Buffer.delete( t9DelimIndex + 1, t9Buffer.length() );
        	}
        	else {
        		if ( t9Buffer.length() > 0) {
        			t9Buffer.delete( 0, t9Buffer.length() );
        		}
        	}
        	// Empty input is left as it is, so deleting on an empty buffer does not throw.
        	if ( digitBuffer.length() > 0) {
        		digitBuffer.delete( digitBuffer.length() - 1, digitBuffer.length() );
        	}
        }
        else {
        	// Every key code without a group, including the long-press clear code, falls through
        	// to default and adds nothing.
        	switch ( keyCode ) {
        	// plus
        	case KeyEvent.KEYCODE_PLUS:
        		t9Buffer.append( "[+]" );
        		break;
        		
        	// numeric
        	case KeyEvent.KEYCODE_0:
        		t9Buffer.append( "[0]" );
        		break;
        	case KeyEvent.KEYCODE_1:
        		t9Buffer.append( "[1]" );
        		break;
        	case KeyEvent.KEYCODE_2:
        		t9Buffer.append( "[2ABC]" );
        		break;
        	case KeyEvent.KEYCODE_3:
        		t9Buffer.append( "[3DEF]" );
        		break;
        	case KeyEvent.KEYCODE_4:
        		t9Buffer.append( "[4GHI]" );
        		break;
        	case KeyEvent.KEYCODE_5:
        		t9Buffer.append( "[5JKL]" );
        		break;
        	case KeyEvent.KEYCODE_6:
        		t9Buffer.append( "[6MNO]" );
        		break;
        	case KeyEvent.KEYCODE_7:
        		t9Buffer.append( "[7PQRS]" );
        		break;
        	case KeyEvent.KEYCODE_8:
        		t9Buffer.append( "[8TUV]" );
        		break;
        	case KeyEvent.KEYCODE_9:
        		t9Buffer.append( "[9WXYZ]" );
        		break;
        	case KeyEvent.KEYCODE_POUND:
        		t9Buffer.append( "[#]" );
        		break;
        	case KeyEvent.KEYCODE_STAR:
        		t9Buffer.append( "[*]" );
        		break;
        	default:
        		break;
        	}
        }        	
        // A long press on backspace arrives here. It empties the field, the name label and both
        // buffers at once.
        if ( keyCode == KeyEvent.KEYCODE_CLEAR ) {
        	numberField.setText("");
        	contactNameView.setText("");
    		t9Buffer.delete( 0, t9Buffer.length() );
    		digitBuffer.delete( 0, digitBuffer.length() );
        }

        if (FeatureFlags.isEnabled("feature_enable_dial_pad_T9")) {

            // Cancelling with interrupt lets the previous task close its cursor in onCancelled
            // instead of swapping it into the list.
            if ( t9Task != null ) {
	        	t9Task.cancel(true);
	        }
	        t9Task = new ContactLookupTask();
	        // On platforms with executor support, the task runs on the fragment's single-thread
	        // pool, which keeps searches in order.
	        if ( Platform.SUPPORTS_EXECUTOR ) {
	        	t9Task.executeOnExecutor(executor);
	        }
	        else {
	        	t9Task.execute();
	        }
		}
		// The tone player is null while the fragment is paused. Key presses still edit the number
		// then, but stay silent.
		if ( toneGenerator != null ) {
			
			if ( !longPress ) {
				toneGenerator.play( ToneCodes.toToneCode( keyCode ) );
			}
			else {
				toneGenerator.play( ToneCodes.toToneCode( keyCode ), 200 );
			}
		}
    }
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Registering even a null click listener makes the root clickable, so taps on empty areas
        // stop at the root.
        rootView = inflater.inflate(LayoutIds.dialerPad, container, false);
        rootView.setOnClickListener(null);

        // The light font is loaded once and applied to the number field and to every key label
        // below.
        typeface = Typeface.createFromAsset( getActivity().getAssets(), "fonts/Roboto-Light.ttf" );
        flagImage = (ImageView)rootView.findViewById(ViewIds.countryFlag);
        if ( FeatureFlags.isEnabled( "featureShow_chooseCountryButton_inDialer" ) ) {
        	flagImage.setVisibility( View.VISIBLE );
        }else {
        	flagImage.setVisibility( View.GONE );
        }
        // Runs before the number field is looked up. Setting the country only touches the field
        // and the flag image.
        loadDefaultCountry();
        flagImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				showCountryPicker();		
			}
		});
		numberField =(PhoneEditText)rootView.findViewById(ViewIds.numberInput);
    	numberField.setMaxDigits( 36 );
		numberField.setBackgroundResource( 0  );
    	numberField.setTypeface( typeface);
    	// A null input type keeps the field from taking text input directly. On Honeycomb and
    	// later, the raw type and selectability are restored so the text can still be selected.
    	numberField.setInputType( InputType.TYPE_NULL);
    	if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		numberField.setRawInputType( InputType.TYPE_CLASS_TEXT );
    		numberField.setTextIsSelectable(true);
    	}
		numberField.addTextChangedListener( new TextWatcher() {

			// Records whether the pending edit inserts more characters than it removes.
			// afterTextChanged hands this flag on to onNumberTextChanged.
			boolean added;
			@Override
			public void onTextChanged(
					CharSequence s,
					int start,
					int before,
					int count)
			{
			}
			
			@Override
			public void beforeTextChanged(
					CharSequence s,
					int start,
					int count,
					int after)
			{
				added = count < after;
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				onNumberTextChanged(s, added);
			}
		} );
    	backspaceButton = (ImageButton)rootView.findViewById( ViewIds.backspace );
	    // Starts disabled because the field is empty. onNumberTextChanged enables it once there is
	    // text.
	    backspaceButton.setEnabled( false );
	    backspaceButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
				handleKeyInput(KeyEvent.KEYCODE_DEL, false);
                animateKeyPress( view );
			}
	    });
	    // Long press uses the clear code, which empties the number and both buffers in a single
	    // step.
	    backspaceButton.setOnLongClickListener( new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View view) {
				KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CLEAR);
				handleKeyInput(KeyEvent.KEYCODE_CLEAR, true);
                animateKeyPress( view );
				return true;
			}
		});
    	
    	contactNameView = (TextView)rootView.findViewById( ViewIds.contactName );
    	keyRows = new ArrayList<LinearLayout>();
    	keyRows.add( (LinearLayout)rootView.findViewById( ViewIds.keyZero ) );
    	keyRows.add( (LinearLayout)rootView.findViewById( ViewIds.keyOne ) );
    	keyRows.add( (LinearLayout)rootView.findViewById( ViewIds.keyTwo ) );
    	keyRows.add( (LinearLayout)rootView.findViewById( ViewIds.keyThree ) );
    	keyRows.add( (LinearLayout)rootView.findViewById( ViewIds.keyFour ) );
    	keyRows.add( (LinearLayout)rootView.findViewById( ViewIds.keyFive ) );
    	keyRows.add( (LinearLayout)rootView.findViewById( ViewIds.keySix ) );
    	keyRows.add( (LinearLayout)rootView.findViewById( ViewIds.keySeven ) );
    	keyRows.add( (LinearLayout)rootView.findViewById( ViewIds.keyEight ) );
    	keyRows.add( (LinearLayout)rootView.findViewById( ViewIds.keyNine ) );
    	keyRows.add( (LinearLayout)rootView.findViewById( ViewIds.keyStar ) );
    	keyRows.add( (LinearLayout)rootView.findViewById( ViewIds.keyPound ) );
    	// The index x ties each row to keyChars and keyCodes. Every row gets a typeface, a click,
    	// a touch effect and, for the zero key only, a long-press action.
    	for ( int x = 0; x < keyRows.size(); x++ ) {
    		// A final copy of the index is needed because the anonymous listeners capture it.
    		final int keyIndex = x;
    		((TextView)(keyRows.get( x ).getChildAt( 0 )) ).setTypeface( typeface );
    		if ( keyRows.get( x ).getChildCount() > 1 ) {
    			((TextView)(keyRows.get( x ).getChildAt( 1 )) ).setTypeface( typeface );
    		}
    		keyRows.get( x ).setOnClickListener( new OnClickListener()  {
				@Override
				public void onClick(View v) {
					// The character is appended before handleKeyInput runs, so the search started
					// there already sees the new digit.
					digitBuffer.append( keyChars[ keyIndex ] );
					handleKeyInput( keyCodes[ keyIndex ], false );
				}
			});
    		// Returning false leaves the event unconsumed, so the click and long-press listeners
    		// on the same row still fire.
    		keyRows.get( x ).setOnTouchListener( new View.OnTouchListener() {
				@Override
				public boolean onTouch( View view, MotionEvent event ) {
					if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
                        animateKeyPress( view );
					}
					else if ( event.getAction() == MotionEvent.ACTION_UP ) {
						// Before Honeycomb, the press effect is a background colour set in
						// animateKeyPress, so it is cleared when the finger lifts.
						if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ) {
							view.setBackgroundResource( 0 );
						}
					}
					return false;
				}
			});
    		// Long press on the zero key enters '+'. It appends '+' to the plain buffer and [+] to
    		// the T9 buffer.
    		if ( x == 0 ) {
				keyRows.get( x ).setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View view) {
						digitBuffer.append( '+' );
						handleKeyInput( KeyEvent.KEYCODE_PLUS, true );
						return true;
					}
				});
    		}
    	}
        fabButton = (ImageButton)rootView.findViewById(ViewIds.fab);
        // With T9 on, the button swaps the pad for the results panel. Without T9, it closes the
        // hosting activity.
        fabButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FeatureFlags.isEnabled("feature_enable_dial_pad_T9")) {
                    slideDialPadOut();
                } else {
                    getActivity().finish();
                }

            }
        });
        if ( FeatureFlags.isEnabled( "featureShow_floationg_action_button" ) || FeatureFlags.isEnabled("feature_enable_dial_pad_T9")) {
            fabButton.setVisibility( View.VISIBLE );
        } else {
            fabButton.setVisibility( View.GONE );
        }
        menuButton = (ImageButton)rootView.findViewById( ViewIds.menu );
        menuButton.setOnClickListener( this );
		pressHighlight = rootView.findViewById( ViewIds.callHighlight );
	    callButton =(FrameLayout)rootView.findViewById( ViewIds.call );
	    // Disabled until onNumberTextChanged finds the number dialable or long enough.
	    callButton.setEnabled( false );
	    callButton.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
	    		String number = numberField.getText().toString();
	    		callNumber( number );
			}
        });
        // Only ACTION_DOWN starts the highlight. Returning false lets the click listener above
        // still place the call.
        callButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    animateHighlight(callButton, event);

                }
                return false;
            }
        });
        // Long press hands the raw field text to the debug dial-code handler instead of calling
        // it.
        callButton.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				String number = numberField.getText().toString();
				TeltelinApplication.getInstance().getStatusManager();
				DebugSettings.handleDialCode( number );
				return true;
			}
		});

        // Scales from full size to zero about the centre and repeats once in reverse, so one run
        // ends back at full size.
        shrinkAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        shrinkAnimation.setDuration(200);
        shrinkAnimation.setZAdjustment(Animation.ZORDER_TOP);
        shrinkAnimation.setInterpolator(new OvershootInterpolator());
        shrinkAnimation.setFillAfter(true);
        shrinkAnimation.setRepeatMode(Animation.REVERSE);
        shrinkAnimation.setRepeatCount(1);
        growAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        growAnimation.setDuration(200);
        growAnimation.setZAdjustment(Animation.ZORDER_TOP);
        growAnimation.setInterpolator(new OvershootInterpolator());

        resultsList = (ListView)rootView.findViewById( ViewIds.searchResults );

        dialerContainer = (FrameLayout)rootView.findViewById( ViewIds.dialerContainer );
        // Only the height is kept. It sets how far slideDialPadOut moves the pad.
        Point size = ViewUtils.getDisplaySize( getActivity() );
        screenHeight = size.y;
        
        // Consumes every touch it receives, so touches on it do not reach the views beneath.
        View emptyView = rootView.findViewById( ViewIds.touchShield );
        emptyView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});

        
        // The shield's window position is read during view creation, and its y becomes the pad's
        // restore offset.
        int[] xy = new int[2];
        emptyView.getLocationInWindow( xy );

        panelStartY = xy[ 1 ];
        
        // Both buffers start empty and are only created here, so key listeners must not fire
        // before onCreateView has run.
        t9Buffer = new StringBuilder();
        digitBuffer = new StringBuilder();
        keySize = getActivity().getResources().getDimensionPixelSize( Dimensions.dialerKeySize );
        keyMargin = getActivity().getResources().getDimensionPixelSize( Dimensions.dialerKeyMargin );

		if (FeatureFlags.isEnabled("feature_enable_dial_pad_T9")) {
            // The list starts with the result of a query with two empty strings, before any key is
            // typed.
            Cursor c = ContactsQuery.query("", "");
            t9Adapter = new SearchResultsAdapter(getActivity(), c);
            resultsList.setAdapter(t9Adapter);

            resultsList.setOnScrollListener(t9Adapter);

            resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                    TextView number = (TextView) view.findViewById(ViewIds.contactNumber);
                    callNumber(number.getText().toString());
                }
            });

            // Any drag over the results while the pad is showing slides the pad away. Returning
            // false leaves scrolling to the list.
            resultsList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                        if (!dialPadHidden) {
                            slideDialPadOut();
                        }
                    }
                    return false;
                }
            });
            t9Panel = rootView.findViewById(ViewIds.t9Panel);
            showAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            showAnimation.setDuration(150);
            showAnimation.setInterpolator(new OvershootInterpolator(0.8f));
            showAnimation.setFillAfter(true);
            // The panel becomes visible as the grow animation starts. setFillAfter keeps its final
            // full-size state.
            showAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    t9Panel.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            hideAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            hideAnimation.setDuration(150);
            hideAnimation.setInterpolator(new OvershootInterpolator(0.8f));
            hideAnimation.setFillAfter(true);

            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                // Once the panel has shrunk it is removed from layout and the pad comes back.
                // Newer platforms animate the pad back to panelStartY, while older ones just show
                // it again. clearAnimation drops the filled state so the next show starts fresh.
                @Override
                public void onAnimationEnd(Animation animation) {
                    t9Panel.setVisibility(View.GONE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                        dialerContainer.animate().translationY(panelStartY).setListener(null).setInterpolator(new AccelerateDecelerateInterpolator()).start();
                        dialPadHidden = false;
                    } else {
                        dialerContainer.setVisibility(View.VISIBLE);
                        dialPadHidden = false;
                    }

                    t9Panel.clearAnimation();
                }
            });

            // Tapping anywhere on the panel hides it, which in turn brings the pad back.
            t9Panel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    t9Panel.startAnimation(hideAnimation);
                }
            });
        }

        // Created last. Nothing in this method before this point starts a contact search.
        executor = Executors.newFixedThreadPool( 1 );
        
        return rootView;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// A new tone player is made on each resume, to pair with the release in onPause.
    	toneGenerator = new DtmfPlayer( getActivity() );
    	super.onResume();
    }
    
    @Override
    public void onPause() {
    	super.onPause();
        // The reference is cleared after release, and handleKeyInput checks for null before
        // playing.
        toneGenerator.release();
        toneGenerator = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        executor.shutdown();
    }
	
	/**
	 * Called after each edit of the field. It moves the cursor, enables or disables the buttons,
	 * and starts background lookups for the number's country and caller name.
	 */
	private void onNumberTextChanged(Editable s, boolean added) {
        String number = numberField.getText().toString();
		if ( number != null ) {
			int length = number.length();
			// When text grew and ends in a space, the cursor stops before that space. For example
			// "12 " puts it at 2 instead of 3. The added flag only comes after an insertion, so
			// the text is never empty here.
			if (added && number.charAt( length - 1 ) == ' ' ) {
				length = length - 1;
			}
			numberField.setSelection( length );
		}
        if (number == null || number.isEmpty()) {
        	backspaceButton.setEnabled( false );
        }
        else {
        	backspaceButton.setEnabled( true );
        }
		// The call button stays disabled only when both checks fail. With a minimum of 3, "12"
		// that is not dialable stays disabled, but "123" enables it.
		if ( !CallUtils.isDialableNumber( stripFormatting( number ) ) && stripFormatting( number ).length() < FeatureFlags.getInt( "dialer_minimumNumberOfDigitsToDialLength" ) ) {
	        callButton.setEnabled( false );
		}
		else {
	        callButton.setEnabled( true );			
		}

        // The country search uses the shared thread pool. The result only replaces the current
        // country when it is non-null and its dial code differs, which avoids resetting the flag
        // on every keystroke.
        if (FeatureFlags.isEnabled("featureShow_chooseCountryButton_inDialer")) {
            AsyncTask<Void, Void, Country> countryLoackup = new AsyncTask<Void, Void, Country>() {
                @Override
                protected Country doInBackground(Void... t9) {
                    CountryTable countryTable = (CountryTable) TeltelinApplication.getInstance().getDatabase().getTable("COUNTRY");
                    Country country = countryTable.findCountryByNumber(normalizeNumber(number));
                    return country;
                }

                @Override
                protected void onPostExecute(Country country) {
                    if (country != null) {
                        if (DialerPadFragment.this.country == null || !country.dialCode.equals(DialerPadFragment.this.country.dialCode)) {
                            setCountry(country);
                        }
                    }
                }
            };

            if (Platform.SUPPORTS_EXECUTOR) {
                countryLoackup.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                countryLoackup.execute();
            }
        }
        // Reloads the default country only when the field has just been emptied by a deletion and
        // the user has not picked an item without a code.
        if ( TextUtils.isEmpty( number  ) ) {
        	if ( !countryUnset && s.length() < previousLength ) {
        		loadDefaultCountry();
        	}
        	previousLength = s.length();
			contactNameView.setText("");
		}
		else {
			previousLength = s.length();
	        //asynchronously update display info
	        AsyncTask<Void, Void, String> callerLoackup = new AsyncTask<Void, Void, String>() {
	            @Override
	            protected String doInBackground(Void... t9) {
	                String name = Buddy.getNameForNumber(normalizeNumber(number));

	                return name;
	            }

	            @Override
	            protected void onPostExecute(String name) {

					if (name != null) {
						contactNameView.setText(name);
					} else {
						contactNameView.setText("");
					}
	            }
	        };
	        // The serial executor runs name lookups in the order they were started, so the label
	        // tends to follow the latest text.
	        if ( Platform.SUPPORTS_EXECUTOR ) {
	        	callerLoackup.executeOnExecutor( AsyncTask.SERIAL_EXECUTOR );
	        }
	        else {
	        	callerLoackup.execute();
	        }

		}
	}
	
    /**
     * Adds a temporary circle over the pressed key inside dialerContainer, animates it, and
     * removes it when done. Older platforms colour the key background instead.
     */
    private void animateKeyPress(View view ) {

        final View pressView = new View( getActivity() );
        ViewUtils.setBackground( pressView, getActivity().getResources().getDrawable( DrawableRes.keyPressCircle ) );
        int[] xy = new int[2];
        pressView.setVisibility( View.INVISIBLE );
        
        view.getLocationInWindow(xy);

        // Centres the keySize circle on the key. With window x 100, width 80 and keySize 120, dx =
        // 100 - (120 - 80) / 2 = 80. The subtraction is integer division.
        float dx = xy[0] - ( keySize - view.getWidth() ) / 2;
        float dy = xy[1] - ( keySize - view.getHeight() ) / 2;
        
        int[] coordinates = new int[2];

        // The margins are window coordinates minus the container's own window position, so the
        // circle is placed relative to the container.
        dialerContainer.getLocationInWindow( coordinates );
        final FrameLayout layout = dialerContainer;
        dialerContainer.addView( pressView );
        
        ViewGroup.LayoutParams params = pressView.getLayoutParams();
        ((FrameLayout.LayoutParams)params).topMargin = (int)(dy - coordinates[1]);
        ((FrameLayout.LayoutParams)params).leftMargin = (int)(dx - coordinates[0]);
        params.height = keySize;
        params.width = keySize;
        pressView.setLayoutParams( params );
        Logger.instance.debug( DialerPadFragment.class.getSimpleName() + "START ANIMATION");
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
	        pressView.setScaleX( 0.1f );
	        pressView.setScaleY( 0.1f );
	        pressView.animate().scaleX( 1f ).scaleY( 1f ).alpha( 0.3f ).setDuration( 100 ).setInterpolator( new OvershootInterpolator( 0.8f ) ).setListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart( Animator animation ) {
					pressView.setVisibility( View.VISIBLE );
					
				}
				
				@Override
				public void onAnimationRepeat( Animator animation ) {
				}
				
				@Override
				public void onAnimationEnd( Animator animation ) {
			        // Removal is posted to the container's queue instead of being done inside the
			        // animator callback.
			        layout.post( new Runnable() {
						
						@Override
						public void run() {
							layout.removeView( pressView );
						}
					});
					
				}
				
				@Override
				public void onAnimationCancel( Animator animation ) {
				}
			}).start();
        }
        else {
            // On older platforms the key keeps this colour until its touch listener clears it on
            // ACTION_UP.
            view.setBackgroundColor( getActivity().getResources().getColor( Drawables.keyPressed ) );
        }
    }
    /**
     * Grows the call highlight from 20% to full size around the finger position. It shows the
     * highlight at start and hides it again at end.
     */
    private void animateHighlight( FrameLayout frame, MotionEvent event  ) {

        int[] xy = new int[2];
        
        frame.getLocationInWindow(xy);

        float x = event.getRawX() - xy[0];
        float y = event.getRawY() - xy[1];

        // Pivots are fractions of the frame size. With the frame at window x 50, width 200 and raw
        // x 150, x = 100 and pivotX = 0.5.
        float pivotX = x / frame.getWidth();
        float pivotY = y / frame.getHeight();
        
        ScaleAnimation animation = new ScaleAnimation( 0.2f, 1f, 0.2f, 1f, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY );

        animation.setFillAfter( false );
        animation.setDuration( 120 );
        animation.setInterpolator( new AccelerateDecelerateInterpolator() );
        animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				pressHighlight.setVisibility( View.VISIBLE );
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				pressHighlight.setVisibility( View.INVISIBLE );
			}
		});
        pressHighlight.startAnimation( animation );
    } 

	/**
	 * Applies a single replaceAll with a negated character class built around digits, '+', '#' and
	 * '*'. Callers use its result for the dialability checks, normalization and the echo check,
	 * never the raw field text.
	 */
	private static String stripFormatting( String number ) {
		
		String result = number.replaceAll("[^[\\+#*0-9]]", "");
		return result;
	}
	
	/**
	 * Turns local numbers into '+' form using the current country's dial code. It returns the
	 * stripped text unchanged when the feature is off, the text is empty, no country is set, or an
	 * international prefix matches.
	 */
	private String normalizeNumber( String number ) {
		String result = stripFormatting(  number );
		if (FeatureFlags.isEnabled("featureEnable_normalizeNumber") && !TextUtils.isEmpty( result ) ) {

			ArrayList<String> prefixes = 
					FeatureFlags.getStringList( "international_call_number_preffix" );
			boolean isLocal = true;
			// The prefix check only runs for two or more characters. A prefix must be strictly
			// shorter than the number, so a bare "00" still counts as local.
			if ( result.length() > 1 ) {
				if ( prefixes != null && prefixes.size() > 0 ) {
	                for ( String prefix : prefixes ) {
	                    if (result.length() > prefix.length() && result.startsWith( prefix ) )
	                    {
	                        isLocal = false;
	                        break;
	                    }
	                }
					
				}
			}
			
			if ( isLocal ) {

				// With dial code 44: "+33123" stays as it is, "07700" becomes "+447700" (the
				// leading 0 is dropped), and "7700" becomes "+447700".
				if (result.startsWith( "+" ) ) {
					return result;
				}
				else if ( result.startsWith( "0" ) ) {
					if (country == null) {
						return result;
					}
					else {
						return "+" + country.dialCode + result.substring( 1 );
					}
				}
				else {
					if ( country == null ) {
						return result;
					}
					else {
						return "+" + country.dialCode + result;
					}
					
				}
			}
			else {
				return result;
			}
		}
		else return result;
	}
	
	

    /**
     * Picks how to reach the number: the echo contact, a direct dial, a connectivity or activation
     * dialog, or a normal call to the normalized number. Dialogs are shown on the hosting activity
     * by numeric id.
     */
    private void callNumber( String number )
    {
    	boolean needsActivation = false;
    	String strippedNumber = stripFormatting( number );
		// Formatting is stripped first, so the echo and dialability checks see only the kept
		// characters.
		if ( CallUtils.isEchoNumber( strippedNumber ) ) {
			
			ContactActions.startContactAction( ContactFactory.createContact( new UserId( getString( Strings.echoUserId ), TServiceId.EOFEchoServiceId) ), TServiceId.EOFEchoServiceId, getActivity(), "000", getFragmentManager() );
		}
		else if (CallUtils.isDialableNumber( strippedNumber) ){
			CallUtils.dial( strippedNumber, getActivity(), false, false );
		}
		else {
			// Connectivity is only checked when the app state is not SESSION_CREATED. In that
			// state a call is placed without these dialogs.
			if ( TeltelinApplication.getInstance().getAppState() != AppState.SESSION_CREATED ) {
				// Here connected can only become true while this flag is on, so with it off every
				// check in this block reports not connected.
				boolean blockingEnabled = ConnectionManager.isFeatureEnabled( "featureEnable_wifiOnly" );
				boolean connected = false;
				// Without a connection manager the platform connectivity check is used. With one,
				// its network monitor is refreshed before asking it.
				if ( TeltelinApplication.getInstance().getConnectionManager() == null ) {
					if ( blockingEnabled && ConnectivityChecker.isConnected( getActivity() ) ) {
						connected = true;
					}
				}
				else {
					TeltelinApplication.getInstance().getConnectionManager().getNetworkMonitor().refresh();
					if ( blockingEnabled && TeltelinApplication.getInstance().getConnectionManager().isConnected() ) {
						connected = true;
					}
				}
				if ( !connected ) {
					if ( FeatureFlags.isEnabled("featureEnable_wifiOnly") ) {
						// While the Wi-Fi-only choice is unconfirmed, one of two selection dialogs
						// opens, depending on two further flags. Marking activation here
						// suppresses dialog 2005 below.
						if ( !ConnectionManager.isWifiOnlyConfirmed() ) {
							if ( FeatureFlags.isEnabled("featureShow_wifiOnlySelect_v2") && FeatureFlags.isEnabled("featureEnable_3g_switch_in_settings") ) {
								getActivity().showDialog( 2006 );
							}
							else {
								getActivity().showDialog( 2007 );
							}
							needsActivation = true;
						}
						if ( !needsActivation && ( !blockingEnabled || ( TeltelinApplication.getInstance().getConnectionManager() != null && TeltelinApplication.getInstance().getConnectionManager().isOnWifi() ) ) ) {
							getActivity().showDialog( 2005 );
						}
					}
					else{
						getActivity().showDialog( 2005 );
					}
					// Each path that is not connected ends with activation marked, so no call is
					// placed after a dialog.
					needsActivation = true;
				}
				else if ( TeltelinApplication.getInstance().getConnectionManager() != null && blockingEnabled && !TeltelinApplication.getInstance().getConnectionManager().isOnWifi() ) {
					// Connected but not on Wi-Fi while blocking is on: no call is placed, and
					// dialog 3000 is shown only when the Wi-Fi-only flag is also set.
					if ( FeatureFlags.isEnabled("featureEnable_wifiOnly") ) {
						getActivity().showDialog( 3000 );
					}
					needsActivation = true;
				}
			}
			if ( !needsActivation ) {

				// Service codes starting with '*' or '#' are refused with a toast instead of being
				// placed as calls.
				if ( !TextUtils.isEmpty(number) && ( number.startsWith("*") || number.startsWith("#") ) ) {
					Toast.makeText(getActivity(), getString(Strings.dialCodeNotSupported), Toast.LENGTH_LONG).show();
				}
				else {
					// The normalized number resolves the contact id, and both the raw and the
					// normalized text are passed to placeCall.
					String normalizedNumber = normalizeNumber( number );
					CallUtils.placeCall( ContactIdResolver.resolve( normalizedNumber ), (BaseTeltelinActivity)getActivity(), number, normalizedNumber );
				}
			}
		}
	}
	
	// Looks up matching contacts for the typed T9 sequence and shows them in the results list.
	private class ContactLookupTask extends AsyncTask<Void, Void, Void> {

		private Cursor cursor;
		private String numberText;
		private String t9Query;
		private String digitQuery;

	    @Override
	    protected void onPreExecute() {
	    	// The inputs are read on the main thread before the background step, so later key
	    	// presses cannot change this search.
	    	numberText = numberField.getText().toString();
	    	t9Query = t9Buffer.toString();
	    	digitQuery = digitBuffer.toString();
	    }

	    @Override
	    protected Void doInBackground( Void... params ) {
	    	// With an empty field no query runs and the cursor stays null, so onPostExecute swaps
	    	// a null cursor in and the list becomes empty.
	    	if (!TextUtils.isEmpty( numberText ) ) {
				cursor = ContactsQuery.query( t9Query, digitQuery );
	    	}
			return null;
	    }

	    @Override
	    protected void onPostExecute( Void result ) {
	    	// The replaced cursor is closed here because swapCursor returns it rather than closing
	    	// it.
	    	Cursor old = t9Adapter.swapCursor( cursor );
	    	if ( old != null ) {
	    		old.close();
	    	}
	    }

	    @Override
	    protected void onCancelled() {
	    	// A cancelled task never reaches onPostExecute, so a cursor it opened would otherwise
	    	// stay open.
	    	if ( cursor != null ) {
	    		cursor.close();
	    	}
	    }
	  }


	
	
	/**
	 * Lists every country, using a query with an empty filter, in a dialog. Choosing one goes
	 * through selectCountry so the number is rewritten under the new code.
	 */
	private void showCountryPicker() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
		builder.setTitle( getString( Strings.chooseCountry ) );
		CountryTable countryTable = (CountryTable)TeltelinApplication.getInstance().getDatabase().getTable( "COUNTRY" );
		Cursor c = countryTable.queryCountries( "" );
		final CountryListAdapter adapter = new CountryListAdapter( c, getActivity(), true );
		builder.setAdapter( adapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick( DialogInterface dialog, int item ) {
				CountryItem country = (CountryItem)adapter.getItem( item );
				// An item with no two-letter code marks the country as unset, which blocks the
				// default-country reload when the field is later emptied.
				countryUnset = country.twoLetterCode == null;
				DialerPadFragment.this.selectCountry( new Country( country.dialCode, country.twoLetterCode ) );
			}
		} );

		builder.show();
		
	}
	
	/**
	 * Uses the saved two-letter code, falls back to the registration default flag, and looks up
	 * its dial code in the country table.
	 */
	final void loadDefaultCountry() {

		String countryCode = TeltelinApplication.getInstance().getPreferences().getString( "COUNTRY_TWO_LETTER_CODE", FeatureFlags.getString( "registration_defaultCountry") );

		String dialCode = CountryTable.getDialCode( countryCode );
		setCountry( new Country( dialCode, countryCode ) );
	}
	
	/**
	 * Stores the country, or null when both codes are null, and shows its flag. A country with a
	 * non-null iso code but an unknown drawable, or no iso code at all, gets the default flag.
	 */
	protected final void setCountry( Country country ) {

		if ( country.dialCode == null && country.isoCode == null ) {
			this.country = null;
		}
		else {
			this.country = country;
		}
		int flag = 0;
		if ( country.isoCode != null ) {
			try {
				// Drawable names are the lowercased iso code. ROOT locale keeps the lowercase
				// mapping the same on every device language.
				flag = getResources().getIdentifier( country.isoCode.toLowerCase( java.util.Locale.ROOT ), "drawable", getActivity().getPackageName() );
			}
			catch (Resources.NotFoundException e) {
				Logger.instance.error( "DialerActivity::setCountryFlagAndCode reource not found:" + country.isoCode );
			}
		}
		flagImage.setImageResource( flag == 0 ? DrawableRes.defaultFlag : flag );
		
	}
	
	/**
	 * Rewrites the typed number under a new country. The old country's prefix is removed before
	 * setCountry runs, because normalizeNumber and the strip both read the old this.country.
	 */
	protected final void selectCountry( Country country ) {
		
		String number = numberField.getText().toString();
		number = normalizeNumber( number );
		
		// With old dial code 44 and field "07700": normalization gives "+447700", stripping "+44"
		// leaves "7700", and choosing code 33 then yields "+337700".
		if ( this.country != null && !TextUtils.isEmpty( this.country.dialCode ) ) {
			
			if ( number.startsWith( "+" ) ) {
				String dialCode = "+" + this.country.dialCode;
				if ( number.startsWith( dialCode ) ) {
					number = number.substring( dialCode.length() );
				}
			}
			else if ( number.startsWith( "00" ) ) {
				String dialCode = "00" + this.country.dialCode;
				if ( number.startsWith( dialCode ) ) {
					number = number.substring( dialCode.length() );
				}
			}
		}
		setCountry( country );
		if ( !TextUtils.isEmpty( country.dialCode ) ) {
			number = "+" + country.dialCode + number;
		}
		// Choosing an item with no code, or the country saved in preferences, clears the field
		// instead of writing the rewritten number.
		if ( country.isoCode == null || country.isoCode.equals( TeltelinApplication.getInstance().getPreferences().getString( "COUNTRY_TWO_LETTER_CODE", null ) )  ) {
			numberField.setText( null );
		}
		else {
			numberField.setText( number );
		}
		
	}

	@Override
	public void onClick( View view ) {
		
		// Only the menu button is handled. Its two entries use keys 1 and 2, which come back
		// through onDialogResult with this fragment's request code.
		if ( view.getId() == ViewIds.menu ) { // menu
	        HashMap<Integer, String> items = new HashMap<Integer, String>();
			items.put( 1, getString( Strings.createNewContact ) );
			items.put( 2, getString( Strings.addToExistingContact ) );
			CustomDialogFragment dialogFragment = CustomDialogFragment.newInstance( items, requestCode, this, getString( Strings.addToContacts ) );
			dialogFragment.show( getActivity().getSupportFragmentManager(), null );
		}

		
	}

	@Override
	public final void onDialogResult( int result, int requestCode ) {
		
		if ( requestCode == this.requestCode ) {
			
			if ( result == 1 ) {
				
				// Item 1 opens the contact editor for a new contact, prefilled with the typed
				// number and the looked-up name. A missing handler is logged, not thrown.
				Intent intent = new Intent( ContactsContract.Intents.Insert.ACTION );
		        intent.setType( ContactsContract.Contacts.CONTENT_TYPE );
		        intent.putExtra( ContactsContract.Intents.Insert.PHONE, numberField.getText().toString() );
		        intent.putExtra( ContactsContract.Intents.Insert.NAME, contactNameView.getText() );
		        try {
		        	startActivity( intent );
		        }
		        catch( ActivityNotFoundException ex ) {
		        	Logger.instance.warning( "DialerActivity:onClick failed to insert new contact" + ex );
		        }
			}
			else if ( result == 2 )
			{
				// Item 2 lets the user pick an existing contact. Request code 2 routes the result
				// to onActivityResult.
				Intent pickContactIntent = new Intent( Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI );
				startActivityForResult( pickContactIntent, 2 );
			}
		}
	}
	

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
    	 super.onActivityResult( requestCode, resultCode, data );
    	 
    	 switch ( requestCode ) {
    	 	case 2: {
    	 		// For a picked contact, reads its id and opens the edit screen for that contact,
    	 		// passing the typed number as the phone extra.
    	 		if ( resultCode == Activity.RESULT_OK ) {

    				Uri contactUri = data.getData();
    				// managedQuery ties the cursor to the activity's lifecycle. Only the first row
    				// is read.
    				Cursor cursor = getActivity().managedQuery( contactUri, null, null, null, null );
    				if ( cursor.moveToFirst() ) {
    					String id = cursor.getString( cursor.getColumnIndexOrThrow( ContactsContract.Contacts._ID ) );

    					Uri uri = ContentUris.withAppendedId( ContactsContract.Contacts.CONTENT_URI,
    							Long.parseLong( id ) );
    					Intent intent = new Intent( Intent.ACTION_EDIT );
    					intent.setData( uri );
    					intent.putExtra( ContactsContract.Intents.Insert.PHONE, numberField.getText().toString() );
    					try {
    						startActivity( intent );
    					}
    					catch( ActivityNotFoundException ex ) {
    						Logger.instance.warning( "DialerActivity:onClick failed to insert new contact" + ex );
    					}
    				}
    	 		}
    	 	}
    	 	break;
    	 }
    }

	
    /**
     * Slides the pad down by the screen height and then grows the T9 panel. The panel's tap
     * handler reverses this.
     */
    private void slideDialPadOut() {

        // Set before the animation starts, so move events during the slide do not trigger it
        // again.
        dialPadHidden = true;

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 ) {
            dialerContainer.animate().translationY(screenHeight)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // The panel only appears once the pad is fully off screen.
                            t9Panel.startAnimation(showAnimation);

                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }
                    }).start();
        }
        else {
            // Before Honeycomb MR1 the pad is only hidden, and the T9 panel is not shown by this
            // path.
            dialerContainer.setVisibility( View.GONE );
        }
    }
}
