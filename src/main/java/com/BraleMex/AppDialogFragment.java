/*
 * Builds one AlertDialog per onCreateDialog call, and the integer argument "argDialogType" picks
 * which one. The types are: delete (1), call (2), sort choice (3), rules acceptance (4), about
 * (5), rating prompt (6), premium or ads (7), accessibility (9) and storage migration (10); any
 * other value yields an empty dialog. The host must be MainActivity2, because the button handlers
 * call back into its record manager, player, current list fragment and helper methods. The sort
 * dialog keeps the chosen row in sortIndex until a button writes it to Settings2 through
 * saveSortOrder. The type is also kept in a field so that onCancel can close the host after a
 * rules or premium dialog.
 */
package com.BraleMex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.CRFree.R;
import com.BraleMex.contract.Recording;
import com.BraleMex.license.LicenseActivity;
import com.BraleMex.logic.CRApplication;
import com.BraleMex.logic.CallUtils;
import com.BraleMex.logic.Settings2;

public class AppDialogFragment extends DialogFragment {
	
	/**
	 * Text shown by the delete, call and about dialogs; the sort dialog clears it because it shows
	 * a choice list instead of a message.
	 */
	private String message = "";
    /**
     * Row chosen in the sort dialog: 0 date, 1 name, 2 phone, 3 duration, matching both
     * sortIndexOf and saveSortOrder.
     */
    int sortIndex = 0;  
    
    /**
     * Stays -1 until onCreateDialog runs; onCancel reads it to find rules (4) and premium (7)
     * dialogs.
     */
    int dialogType = -1;

	@SuppressWarnings("deprecation")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {					
		
		// getArguments() must be set; a missing key reads as 0, which matches no case and leaves
		// the dialog empty.
		final int dialogType = getArguments().getInt("argDialogType");
		// A value above 0 names one recording; 0 or less, including a missing key, means the
		// list's current selection.
		final int recordID = getArguments().getInt("argIDRecord");
		
		this.dialogType = dialogType;
		
		// The cast throws if the fragment is shown from any other activity.
		final MainActivity2 activity = ((MainActivity2)getActivity());
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    
	    switch (dialogType) {
	    case 1:	    	
	    	// rec is null when no recording has this ID, for example ID 0; the message then counts
	    	// the selected rows instead.
	    	Recording rec = activity.recordManager.getPlayer().getRecording(recordID);
	    	// A label equal to the "unknown" string, ignoring case, is replaced by the phone
	    	// number.
	    	if (rec != null)
	    		message = getString(R.string.msg_remove_record,
	    				(rec.getName().toUpperCase().equals(getString(R.string.unknown).toUpperCase()) ? rec.getPhoneNumber() : rec.getName()));
	    	else
	    		message = getString(R.string.msg_remove_selected_records, activity.getCurrentFragment().getRecordAdapter().getSelected().size());
	        builder.setMessage(message);
		    builder.setPositiveButton(getString(R.string.button_remove), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {		        	
		        	// Tests the ID again at click time and fetches the recording afresh, so a
		        	// selection that changes while the dialog is open still picks the right
		        	// branch.
		        	if (recordID > 0) { 		        		
		        		activity.player.deleteRecord(activity.recordManager.getPlayer().getRecording(recordID));		        		
		        	}  else {
	        			activity.player.deleteSelected(false);
		        	}
		        }
		    })
		    .setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		            // User cancelled the dialog
		        }
		    }); 
	    	break;
	    	
	    case 2:
	        Recording record;
        	// The single recording is chosen the same way as in the delete case, except that
        	// without an ID only the first selected row is used.
        	if (recordID > 0)
        		record = activity.recordManager.getPlayer().getRecording(recordID);
        	else
	    		record = activity.getCurrentFragment().getRecordAdapter().firstSelected();
            if (record != null)
                message = getString(R.string.msg_call_subscriber,
                            (record.getName().toUpperCase().equals(getString(R.string.unknown).toUpperCase()) ? record.getPhoneNumber() : record.getName()));
            else
                message = getString(R.string.msg_call_subscriber, "").trim() + "?"; 
	        builder.setMessage(message);
		    builder.setPositiveButton(getString(R.string.button_yes), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
                    Recording recordingToCall;
                    // The recording is looked up again at click time; if it has gone, nothing is
                    // dialled and the dialog simply closes.
                    if (recordID > 0) {
                        recordingToCall = activity.recordManager.getPlayer().getRecording(recordID);
                        if (recordingToCall != null) {
                            activity.dialNumber(recordingToCall.getPhoneNumber());
                        }
                    } else {
                        recordingToCall = activity.getCurrentFragment().getRecordAdapter().firstSelected();
                        if (recordingToCall != null) {
                            activity.dialNumber(recordingToCall.getPhoneNumber());
                        }
                    }
		        }
		    })
		    .setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		            // User cancelled the dialog
		        }
		    });		    
	        break;
	        
	    case 3:

            builder.setTitle(getString(R.string.action_sort));
	        message = "";	        
	        
	        final CharSequence[] items = {
	            getString(R.string.sort_by_date),
	            getString(R.string.sort_by_name),
                getString(R.string.sort_by_phone),
	            getString(R.string.sort_by_duration)
	        };
	        
	        // Reads the saved sort field so the list opens with its current row checked; an
	        // unknown field falls back to row 0.
	        Settings2 st = new Settings2(activity.context);
	        this.sortIndex = this.sortIndexOf(st.getSortField());
	        // Tapping a row only updates sortIndex; nothing is saved until the ascending or
	        // descending button is pressed.
	        builder.setSingleChoiceItems(items, this.sortIndex, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int item) {
	                    sortIndex = item;
	                }
	        });
		    // The ascending and descending buttons differ only in the sort-type key they pass;
		    // both then reload the list with the new order and close the dialog.
		    builder.setPositiveButton(getString(R.string.sort_by_asc), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {                       
		               saveSortOrder(activity.context, sortIndex, getString(R.string.svSortAsc_k));
		               activity.reloadData(false);
		               dialog.cancel();
		        }
		    }); 		    		     
		    builder.setNeutralButton(getString(R.string.sort_by_desc), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {                       
		               saveSortOrder(activity.context, sortIndex, getString(R.string.svSortDesc_k));
		               activity.reloadData(false);
		               dialog.cancel();
		        }
		    });     
	        break;        
	    case 4:
			 builder.setTitle(getString(R.string.title_rules));			 
			 // A TextView is built here so the HTML rules text can use LinkMovementMethod, which
			 // makes its links clickable; padding of 24, 20, 24 and 24 dp is converted to pixels
			 // first.
			 TextView tv = new TextView(getContext());
			 
			 int paddingLeft = AppUtils.INSTANCE.dpToPx(24.0F, getContext());
			 int paddingTop = AppUtils.INSTANCE.dpToPx(20.0F, getContext());
			 int paddingRight = AppUtils.INSTANCE.dpToPx(24.0F, getContext());
			 int paddingBottom = AppUtils.INSTANCE.dpToPx(24.0F, getContext());
			 tv.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			 tv.setText(Html.fromHtml(getString(R.string.dialog_msg_rule)));
			 tv.setMovementMethod(LinkMovementMethod.getInstance());
			 builder.setView(tv);
	     	 
	    	 builder.setPositiveButton(R.string.button_accept, new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int id) {
	    			// Acceptance is stored before dialog.cancel() because cancelling triggers the
	    			// fragment's onCancel, which finishes the host while the rules are still
	    			// unaccepted.
	    			activity.requestPermissions();
	    			activity.reloadData(false);	    			
	    			Settings2 st = new Settings2(activity.context);
                    st.setRulesAccept(true);
                    activity.checkVersionUpgrade();
                    dialog.cancel();                    
	    		}
	    	 });
	    	 
	    	 builder.setNegativeButton(R.string.button_negate, new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int id) {
		    			Settings2 st = new Settings2(activity.context);

		                // Storing false before cancelling means the fragment's onCancel also sees
		                // the rules as unaccepted.
		                st.setRulesAccept(false);
		    			dialog.cancel();
		    			activity.finish();
		    		}
		    });

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if ((!activity.isFinishing()) && (!new Settings2(activity.context).isRulesAccepted())) {
                        try {
                            activity.finish();
                        } catch (Exception ignored) {}
                    }
                }
            });

		    break;
	    case 5:	    	
	    	String aboutTitle = getString(R.string.string_7f0f0084);	    
	    	// If the package info cannot be read, the exception is printed and the title stays
	    	// without a version.
	    	try {	 
	    		aboutTitle += " ("+ activity.getApplicationContext().getPackageManager()
	                       .getPackageInfo(activity.getApplicationContext().getPackageName(), 0).versionName + ")";
	    	} catch (Exception e) {	       
	 	       e.printStackTrace();
	    	}
	    	// Title with the version appended in parentheses when it could be read.
	    	builder.setIcon(R.drawable.ic_app).setTitle(aboutTitle);
	    	message = getString(R.string.string_7f0f0475);
	        builder.setMessage(message);
	        builder.setPositiveButton(R.string.button_close, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.cancel();
	            }
	        });		    	
	        break;
	        
	    case 6:
			 
    		LayoutInflater inflater = activity.getLayoutInflater();
    		builder.setTitle(getString(R.string.title_rating)).setIcon(R.drawable.ic_app);
    		
    		View viewDialog = inflater.inflate(R.layout.rating_view, null);
    		builder.setView(viewDialog);
    		
    		// Only below API level 11 is the message text coloured explicitly; the step is skipped
    		// if the layout has no view with that ID.
    		if (Build.VERSION.SDK_INT < 11) {
    			TextView tvMessage = (TextView) viewDialog.findViewById(R.id.rv_tvMessage);    			
    			if (tvMessage != null) {
    			   tvMessage.setTextColor(getResources().getColor(android.R.color.primary_text_dark));    			
    			}
			}    		
    		
	    	// Accepting opens the store page and records the acceptance.
	    	builder.setPositiveButton(R.string.button_accept_rate, new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int id) {	
		    		activity.openStorePage();
		    		Settings2 st = new Settings2(activity.context);
                    st.setRatingAccept(true);
		    		dialog.cancel();
                }
	    	}); 	    		       	 
	    	// Closing records a refusal with no timestamp, unlike the later button below.
	    	builder.setNegativeButton(R.string.button_close, new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int id) {	    			
				    Settings2 st = new Settings2(activity.context);
		             st.setRatingAccept(false);
		    	     dialog.cancel();
                }                                      
	    	});
	    		     	
	    	builder.setNeutralButton(R.string.button_later_rate, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {           
					Settings2 st = new Settings2(activity.context);
			        st.setRatingAccept(false);                        
			        // Stores the current time in epoch milliseconds alongside the refusal.
			        st.setRatingDateLater(System.currentTimeMillis()); 
                    dialog.cancel();
			    }
			});		    		    			    	
    		
	        break;
	        
	    case 7:
	        // The message is parsed as HTML.
	        builder.setMessage(Html.fromHtml(getString(R.string.dialog_msg_premium_or_ads)));
            builder.setPositiveButton(R.string.btn_label_buy, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {            
                    // Opens LicenseActivity from the host and then closes the dialog.
                    Intent licenseIntent = new Intent(activity, LicenseActivity.class);
                    activity.startActivity(licenseIntent);
                    dialog.cancel();
                }
            });
	    	
	    	builder.setNeutralButton(R.string.btn_label_watch_ads, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
	    	});
            // Same check as the rules dialog: cancelling finishes the host while rules are
            // unaccepted. The fragment's onCancel below runs it, as DialogFragment replaces this
            // listener.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if ((!activity.isFinishing()) && (!new Settings2(activity.context).isRulesAccepted())) {
                        try {
                            activity.finish();
                        } catch (Exception ignored) {}
                    }
                }
            });
	    	
	        break;

        case 9:
            // Types 9 and 10 are filled in by helper methods, but each ends at the same
            // builder.create().
            setupAccessibilityDialog(activity, builder);
            break;

        case 10:
            setupMigrationDialog(builder);
            break;
	    }
	    
	    return builder.create();
	}

	/**
	 * Shows a title, an HTML message and a single button that opens the system accessibility
	 * settings and then closes the dialog; with no other button, only back or an outside tap
	 * dismisses it.
	 */
	private void setupAccessibilityDialog(final MainActivity2 activity, AlertDialog.Builder builder) {
        builder.setTitle(getString(R.string.dialog_title_open_accessibility));
        builder.setMessage(Html.fromHtml(getString(R.string.dialog_msg_accessibility_service)));

        builder.setPositiveButton(
                R.string.btn_label_open_accessibility,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        activity.openAccessibilitySettings();
                        dialog.cancel();
                    }
                });
    }

	/**
	 * Offers to move saved data to app-specific storage: Yes saves the new recordings folder,
	 * clears the migration flag and relaunches the app, while Cancel only closes the dialog.
	 */
	private void setupMigrationDialog(AlertDialog.Builder builder) {
	    // The folder is worked out when the dialog is built, so Yes saves the path as it was at
	    // that moment.
	    final String recordingsDir = CallUtils.getRecordingsDir(getContext(), true).trim();
        final MainActivity2 activity = ((MainActivity2)getActivity());
        CRApplication.getSettings(getContext()).getRecordingDirectory().trim();

        builder.setIcon(R.drawable.ic_app)
                .setTitle(R.string.dialog_title_NeedMigrationAppDataToAppSpecificStorage)
                .setMessage(R.string.msg_NeedMigrationAppDataToAppSpecificStorage)
                .setPositiveButton(R.string.btn_label_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The folder and the cleared flag are saved before the relaunch so that
                        // the restarted app reads them.
                        CRApplication.getSettings(getContext()).setFolderSave(recordingsDir);
                        CRApplication.getSettings(getContext()).setNeedMigration(false);
                        dialog.cancel();
                        // restart the app from its launcher activity
                        Intent i = activity.getBaseContext().getPackageManager()
                                .getLaunchIntentForPackage( activity.getBaseContext().getPackageName() );
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        activity.finish();
                    }
                })
                .setNeutralButton(R.string.btn_label_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
    }

    /**
     * Maps a stored sort-field name to its row in the sort list; the name is trimmed first, so "
     * NameSubscr " gives 1, and any unmatched name gives 0 (date).
     */
    private int sortIndexOf(String sortField) {
	    int index = 0;
    	if (sortField.trim().equals("DateTimeRec")) {    		
    		index = 0;
    	} else if (sortField.trim().equals("NameSubscr")) {    		
    		index = 1;
    	} else if (sortField.trim().equals("PhoneSubscr")) {    		
    		index = 2;
    	} else if (sortField.trim().equals("DurationRec")) {    		
    		index = 3;
    	}    		    	
    	return index;
    }
    
    /**
     * Reverses sortIndexOf; for example, index 2 with the descending key stores "PhoneSubscr" and
     * that key. An index outside 0 to 3 leaves the field unchanged but still writes the sort type.
     */
    private void saveSortOrder(Context context, int index, String sortTypeKey) {
    	Settings2 st = new Settings2(context);
    	
    	switch (index) {    	
    	case 0:		
    		st.setSortField("DateTimeRec");
    		break;
    	case 1:		
    		st.setSortField("NameSubscr");
    		break;
    	case 2:		
    		st.setSortField("PhoneSubscr");
    		break;
    	case 3:
    		st.setSortField("DurationRec");
    		break;
    	}    
    	st.setSortType(sortTypeKey);
    }

    /**
     * Finishes the host when a rules (type 4) or premium (type 7) dialog is cancelled before
     * acceptance. Exceptions from finish are ignored.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Other dialog types never close the host when cancelled.
        if (this.dialogType == 4 || this.dialogType == 7) {
            final MainActivity2 activity = ((MainActivity2)getActivity());
            // Acceptance is read fresh from Settings2, so the rules dialog's accept button, which
            // saves before cancelling, keeps the host open.
            if ((!activity.isFinishing()) && (!new Settings2(activity.context).isRulesAccepted())) {
                try {
                    activity.finish();
                } catch (Exception ignored) {}
            }
        }
    }
}
