/*
 * Shows the stored push messages of one type in a list. Tapping a row marks it read and opens it
 * in a dialog, and for type 0 a button opens a dialog for writing and sending a new message.
 * onCreateView reads the type from the arguments, binds the shared pushes list to the adapter and
 * starts LoadMessagesAsync. That task reads the rows of that type from the database on a
 * background thread and swaps the list in on the main thread. Tapping a row updates it in place
 * and reloads once the dialog is confirmed; sending stores the message and then reloads.
 */
package com.ixdebex.main.itemviews;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ixdebex.main.R;
import com.ixdebex.main.adapters.LocalUsersAdapter;
import com.ixdebex.main.adapters.MessageViewAdapterAsync;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.http.SendMessage;
import com.ixdebex.main.models.IntentModel;
import com.ixdebex.main.models.LocalUserModel;
import com.ixdebex.main.models.PushModel;
import com.ixdebex.main.session.SessionManager;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rey.material.widget.ProgressView;
import com.rey.material.widget.Spinner;

import java.util.ArrayList;

public class MessagesView extends Fragment {
	/**
	 * Adapter over the rows; onPostExecute and the click handler pass it the current list through
	 * setAlarms, so its positions line up with pushes.
	 */
	MessageViewAdapterAsync mfadapter;    
	AlarmDBHelper dbHelper;
    ProgressView pb;
    /**
     * The message type to list. It stays 0 when arguments exist but hold no MESSAGES_TYPE, and
     * only type 0 shows the add button.
     */
    Integer type = 0;
    FloatingActionButton fab;
    SessionManager sm;
    /**
     * The current rows. Each non-empty reload replaces this reference, and the click handler reads
     * it at click time, so a tap indexes the latest list given to the adapter.
     */
    ArrayList<PushModel> pushes = new ArrayList<PushModel>();
    
    /**
     * Stores the type in the fragment arguments under MESSAGES_TYPE, where onCreateView reads it
     * back; arguments survive the fragment being recreated, while constructor parameters do not.
     */
    public static MessagesView newInstance(Integer type) {
    	MessagesView mv = new MessagesView();
    	Bundle bundle = new Bundle();
    	bundle.putInt("MESSAGES_TYPE",type);
    	mv.setArguments(bundle);
        return mv;
    }
   
	@Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
    	final View rootView = inflater.inflate(R.layout.messages_view, container, false);
        
        dbHelper = new AlarmDBHelper(getActivity().getApplicationContext());       
        sm=new SessionManager( getActivity().getApplicationContext());
        
        final ListView mListView = (ListView) rootView.findViewById(R.id.material_listview);
        fab = (FloatingActionButton)rootView.findViewById(R.id.action_add_message);
        pb = (ProgressView)rootView.findViewById(R.id.pbHeaderProgress);
        // The progress indicator sits above the list until a load finishes; onPostExecute hides
        // it.
        pb.bringToFront();
        Bundle extras = getArguments();
        if(extras !=null)
        {
            if(extras.containsKey("MESSAGES_TYPE"))
                type = getArguments().getInt("MESSAGES_TYPE");
        }
        else
        { 
        	// With no arguments at all, as when the fragment is built with its plain constructor,
        	// the list falls back to user messages.
        	type = IntentModel.Intent.USER_MESSAGES;
            
        }

        // The adapter starts on the empty pushes list, and rows appear only after
        // LoadMessagesAsync completes.
        mfadapter = new MessageViewAdapterAsync(getActivity(),pushes);
        mListView.setAdapter(mfadapter);
        mListView.setSelector(R.color.poket_background_secondary);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override 
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				
				
				// Only unread rows touch the database. The row is marked in storage by its local
				// id, flagged read in memory and handed back to the adapter, so the change shows
				// without a reload.
				if(!pushes.get(position).isREAD())
				{
					dbHelper.markAsReaded(pushes.get(position).getLOCAL_ID());
					
					PushModel temp = pushes.get(position);
					temp.setREAD(true);
					pushes.set(position, temp);
					mfadapter.setAlarms(pushes);
					mfadapter.notifyDataSetInvalidated();
				}
				final SweetAlertDialog dialog = new SweetAlertDialog(view.getContext(), SweetAlertDialog.NORMAL_TYPE);
				dialog.setTitleText(pushes.get(position).getTITLE());
				dialog.setContentText(pushes.get(position).getMESSAGE()+" - "+pushes.get(position).getDATE());
				dialog.setConfirmText(getActivity().getResources().getString(R.string.poket_text_ok));
				dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public  void onClick(SweetAlertDialog sweetAlertDialog) {
						// Confirming reloads every row of this type from the database before the
						// dialog closes. Each reload uses a new task, because an AsyncTask
						// instance can be executed only once.
						new LoadMessagesAsync().execute();
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
        
        
        
        // Only type 0 gets the add button; for any other type it is removed from the layout.
        if(type== 0)
        	fab.bringToFront();
        else
        	fab.setVisibility(View.GONE);
        // + opens the send-message dialog for the session's user.
        fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMessage(sm.getUserId());
			}
		});
        
       // This is the first load. Any exception while starting the task is swallowed, which leaves
       // the indicator showing and the list empty.
       try{ new LoadMessagesAsync().execute();}catch(Exception e){}
        
        
      
        return rootView;
    }
    
    /**
     * Reads the stored rows of the current type off the main thread, then replaces the list on the
     * main thread when any were found.
     */
    private class LoadMessagesAsync extends AsyncTask<Void, Void, ArrayList<PushModel>>
    {
    	@Override 
	    protected ArrayList<PushModel> doInBackground(Void... params) {
    		ArrayList<PushModel> push_temp = new ArrayList<>();
	    	// A NullPointerException anywhere in the read or the loop ends the work quietly; the
	    	// rows built before it are returned, possibly none.
	    	try
            {
	    		ArrayList<PushModel> push = new ArrayList<PushModel>();
	    		// Returns the raw stored rows for the type; buildPushModel then expands each one,
	    		// using the activity as context.
	    		push = dbHelper.getPushesType(type);  	
	    		

            	if(push.size()!=0)
            	{
	    		for (int i = 0; i < push.size(); i++)
	    		{
	    			push_temp.add(new PushModel().buildPushModel(getActivity(), push.get(i)));
	    		}

            	} 
            }catch(NullPointerException e){}
	    	
			return push_temp;  
	     }
    	
    	@Override
    	protected void onPostExecute(ArrayList<PushModel> pushesList) {
    		
    		// The indicator is hidden whether or not anything was loaded.
    		pb.setVisibility(View.GONE);
    		super.onPostExecute(pushesList);
    		// An empty result keeps the previous rows on screen. For example, a reload that
    		// returns 0 rows after 3 were shown still shows those 3.
    		if(pushesList!=null)
    			if(pushesList.size()!=0)
    			{
    				mfadapter.setAlarms(pushesList);
    				mfadapter.notifyDataSetInvalidated();
    				pushes = pushesList;	
    			}
    		
    	}
    }
   
     /**
      * Opens the compose dialog. The recipient is the user id of the first row getUserDetails
      * returns for userId; when there are no rows it stays null, and the message is only stored
      * locally.
      */
     public void startMessage(String userId)
     {
    	  	  final Dialog dialog = new Dialog(getActivity());
    	  	  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	  	  dialog.setContentView(R.layout.send_message);
    	  	  
    	  	  Spinner userSpin = (Spinner) dialog.findViewById(R.id.rd_spn_mode);
	          String finalid = null;
	          ArrayList<LocalUserModel > localUserModels = new ArrayList<LocalUserModel>();
	          localUserModels = dbHelper.getUserDetails(String.valueOf(userId));
	          
	          if(localUserModels.size()!=0)
	          {
	        	  finalid =localUserModels.get(0).getUserId();
	        	  final LocalUsersAdapter localUsersAdapter = new LocalUsersAdapter(getActivity(),localUserModels,null);
	        	  userSpin.setAdapter(localUsersAdapter);
	          }
	          
	          dialog.show();
	          
	          dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();			
				}
			});
	          // Copied into a final local so the click listener can capture it.
	          final String finalId1 = finalid;
	          dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
					
					@SuppressWarnings("deprecation")
					@Override
					public void onClick(View v) {
						
						String title = ((MaterialEditText)dialog.findViewById(R.id.message_input_title)).getText().toString();
						String msg = ((MaterialEditText)dialog.findViewById(R.id.message_input_msg)).getText().toString();
						
						// Both the title and the message need at least 2 characters. A 1-character
						// title shows the title error, and nothing is stored or sent.
						if (title!=null && title.length()>=2) {
							if (msg!=null && msg.length()>=2) {
								
								
								// Outgoing messages are stored as type 108, already read, with the
								// session user as sender.
								PushModel pm = new PushModel();
								pm.setTITLE(title);
								pm.setMESSAGE(msg);
								pm.setSENDER_USER_ID(sm.getUserId());
								pm.setREAD(true);
								pm.setTYPE(108);
								
								// Send right away when online and a recipient was found; the local copy is stored either way
								if(isOnline(getActivity()) && finalId1 != null)
								{
									new SendMessage(getActivity().getApplicationContext(),Integer.valueOf(finalId1), msg,title).execute();
									// The message is marked synced only when the send was started;
									// a copy made offline stays unsynced.
									pm.setIS_SYNC(true);
									
								}
								dbHelper.createPushMessage(pm);
								// Reloads this fragment's type, built for the rows, so the new
								// message appears.
								new LoadMessagesAsync().execute();
								
								dialog.dismiss();
							}
							else
								((MaterialEditText)dialog.findViewById(R.id.message_input_msg)).setError(getActivity().getString(R.string.poket_message_view_enter_message));
						}
						else
							((MaterialEditText)dialog.findViewById(R.id.message_input_title)).setError(getActivity().getString(R.string.poket_message_view_enter_title));
					}
				});
     }
     
     @Override
 	public void onPause() {
         super.onPause();
 	}
     
     /**
      * Returns true only when an active network exists and is connected or connecting; it does not
      * check whether any server can be reached.
      */
     public boolean isOnline(Context cxt) {
 	    ConnectivityManager cm =
 	        (ConnectivityManager)cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
 	    return cm.getActiveNetworkInfo() != null && 
 	                       cm.getActiveNetworkInfo().isConnectedOrConnecting();
 	}
     @Override
 	public void onDestroy() {
         super.onDestroy();
       
 	}
     
     @Override
 	public void onActivityCreated(Bundle savedInstanceState) {
         super.onActivityCreated(savedInstanceState);

 	}
}
