/*
 * Headless fragment that owns the Bluetooth adapter and the BluetoothChatService. It turns plugin
 * calls into service actions and turns service messages into callback calls. Requests to enable
 * Bluetooth or become discoverable go out through startActivityForResult and come back in
 * onActivityResult, which starts the server on success. The service reports through mHandler,
 * whose numeric msg.what codes choose which IConnectionCallback or IDataCallback method receives
 * text. initServer must run before sendMessage or connectDevice, since both use the service
 * directly; the lifecycle hooks restart an idle service on resume and stop it on destroy.
 */
package com.lorvimex.androidplugin.bluetooth;

import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BluetoothController extends Fragment{
		// Debugging
	    private static final String TAG = "BluetoothChatFragment";
	    /**
	     * Filled from the device-info message (code 4) together with the address below, and joined
	     * with it for the ConnectToDevice text.
	     */
	    private String mConnectedDeviceName = null;
	    private String mConnectedDeviceAddress = null;
	    private StringBuffer mOutStringBuffer;
	    /**
	     * Set in onCreate and lazily by the getters; getDefaultAdapter returns null on hardware
	     * without Bluetooth.
	     */
	    private BluetoothAdapter mBluetoothAdapter = null;
	    /**
	     * Created once by initServer. It stays null until then, and the lifecycle, disconnect and
	     * stop methods skip it while it is null.
	     */
	    private BluetoothChatService mChatService = null;
	    private IConnectionCallback connectionCallback = null;
	    private IDataCallback dataCallback = null;

	    /**
	     * Request codes that onActivityResult uses to tell the two system prompts apart.
	     */
	    private static final int REQUEST_ENABLE_BT = 3;
	    private static final int REQUEST_DISCOVERABLE_ENABLE_BT = 4;
	    
	    	    
	    @Override
	    public void onCreate(final Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

	       
	        if (mBluetoothAdapter == null) {
	        	
	        }

	    }
	    
	    @Override
	    public void onStart() {
	        super.onStart();

	    }

	    @Override
	    public void onDestroy() {
	        super.onDestroy();
	        // Stops the service together with the fragment, so it does not outlive its host
	        // activity.
	        if (mChatService != null) mChatService.stop();
	    }

	    @Override
	    public void onResume() {
	        super.onResume();
	        if (mChatService != null) {
	            // Only if the service is in its idle state (0) do we know that we haven't started already
	            if (mChatService.getState() == 0) {
	              mChatService.start();
	            }
	        }
	    }
	    
	    public void setDataCallbackListener(IDataCallback dataCallback)
	    {
	    	this.dataCallback = dataCallback;
	    }
	    
	    public void setConnectionCallbackListener(IConnectionCallback connectionCallback)
	    {
	    	this.connectionCallback = connectionCallback;
	    }


	    /**
	     * Requires initServer first, since mChatService is read before any other check.
	     */
	    public void sendMessage(String message) {
	        // Check that we're actually connected (state 3) before trying anything
	        if (mChatService.getState() != 3) {
	        	if( dataCallback != null)
	            	dataCallback.LogMessage("You are not connected to a device");
	            return;
	        }

	        // Check that there's actually something to send
	        if (message.length() > 0) {
	            // Get the message bytes and tell the BluetoothChatService to write
	            byte[] send = message.getBytes();
	            // The text is encoded with the platform default charset, the same one the handler
	            // uses to decode written and read bytes.
	            mChatService.write(send);

	            // Reset out string buffer to zero
	            mOutStringBuffer.setLength(0);
	        }
	    }


	    private void setStatus(String stat) {
	    }



	    // The Handler that gets information back from the BluetoothChatService
	    private final Handler mHandler = new Handler() {
	        // Handler() binds to the looper of the thread that built the fragment; initBlueTooth
	        // builds it on the UI thread, so the callbacks run there.
	        @Override
	        public void handleMessage(Message msg) {
	            final Activity activity = getActivity();
	            switch (msg.what) {
	                // connection state changed
	                case 1:
	                    // arg1 carries the new service state: 3 maps to Connected, 2 to
	                    // Connecting, and 1 or 0 to NotConnected. Any other value is ignored.
	                    switch (msg.arg1) {
	                        case 3:
	                           	if( connectionCallback != null)
	                           		connectionCallback.Connected("connected");
	                            setStatus("Connected");
	                            break;
	                        case 2:
	                           	if( connectionCallback != null)
	                           		connectionCallback.Connecting("connecting");
	                            setStatus("Connecting..");
	                            break;
	                        case 1:
	                        case 0:
	                        	if( connectionCallback != null)
	                        		connectionCallback.NotConnected("not connected");
	                            setStatus("Not Connected");
	                            break;
	                    }
	                    break;
	                // data was written
	                case 3:
	                    // The whole written buffer is decoded and passed to SentData.
	                    byte[] writeBuf = (byte[]) msg.obj;
	                    String writeMessage = new String(writeBuf);
	                    if( dataCallback != null)
	                    	dataCallback.SentData(writeMessage);
	                    break;
	                // data was read
	                case 2:
	                    // arg1 is the count of valid bytes, so a 1024-byte buffer with arg1 of 5
	                    // is decoded from its first 5 bytes only.
	                    byte[] readBuf = (byte[]) msg.obj;
	                    // construct a string from the valid bytes in the buffer
	                    String readMessage = new String(readBuf, 0, msg.arg1);
	                    if( dataCallback != null)
	                    	dataCallback.RecievedData(readMessage);
	                    break;
	                // connected device info
	                case 4:
	                    // save the connected device's name
	                    mConnectedDeviceName = msg.getData().getString("device_name");
	                    
	                    // save the connected device's address
	                    mConnectedDeviceAddress = msg.getData().getString("device_mac_address");
	                    if (connectionCallback != null) {
	                    	// A device name N and address A give the text "N_A".
	                    	connectionCallback.ConnectToDevice(mConnectedDeviceName+"_"+mConnectedDeviceAddress);
	                    }
	                    break;
	                // connection failed
	                case 6:
	        	   		// Failure and loss are reported only while the fragment is attached to an
	        	   		// activity.
	        	   		if (null != activity && connectionCallback != null) {
	        	   			connectionCallback.ConnectionFailed("connection failed");
	            		}
	                    break;
	                // connection lost
	                case 7:
	                	if (null != activity && connectionCallback != null) {
	                		connectionCallback.ConnectionLost("connection lost");
	            		}
	                    break;
	            }
	        }
	    };
	    


		/**
		 * The adapter is fetched lazily here in case onCreate has not run yet.
		 */
		public boolean checkIfEnable() {

			if (mBluetoothAdapter == null)
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			
			return mBluetoothAdapter.isEnabled();
		}
		
		public String getDeviceName()
		{
			// Same lazy adapter fetch as checkIfEnable.
			if (mBluetoothAdapter == null)
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				
			return mBluetoothAdapter.getName();
		}
		
		public String getDeviceAddress()
		{
			if (mBluetoothAdapter == null)
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
						
			return mBluetoothAdapter.getAddress();
		}

		public void notifyUserToEnableBlueTooth() {
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// The user's choice comes back to onActivityResult with REQUEST_ENABLE_BT.
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);	

		}

		/**
		 * Idempotent: the service and buffer are created only once, and an idle service starts
		 * listening. getActivity() is null before the fragment is attached.
		 */
		public void initServer() {
	        // Initialize the BluetoothChatService to perform bluetooth connections
			
			if (mChatService == null) {
		        // getActivity() supplies the context, so this must run after the fragment is
		        // attached; mHandler receives every report from the service.
		        mChatService = new BluetoothChatService(getActivity(), mHandler);
		        mOutStringBuffer = new StringBuffer("");
			}
			// Runs on every call, so calling initServer again restarts a service that has returned
			// to idle.
			resumeServer();
		}

		public void ensureDiscoverable() {
		   
			// Skips the prompt when the device is already connectable and discoverable. Otherwise
			// it asks for 300 seconds, the same value onActivityResult compares the result code
			// against.
			if (mBluetoothAdapter.getScanMode() !=
		        BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
		        Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
		        discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
		        startActivityForResult(discoverableIntent, REQUEST_DISCOVERABLE_ENABLE_BT);
		    }
		}

		/**
		 * Entries follow the set's iteration order. Two paired devices give "N1_A1,N2_A2", and no
		 * paired devices give "".
		 */
		public String getPairedDevices() {
			Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
			List<BluetoothDevice> listOfPairedDevice = new ArrayList<BluetoothDevice>();
			String listOfPairedDevices = "";
			
			if (pairedDevices.size() > 0) {
			    for (BluetoothDevice device : pairedDevices) {
			    	listOfPairedDevice.add(device);
			        // Only the first entry is written without a leading comma. Each entry contains
			        // "_", so the string is never empty after the first one.
			        if( listOfPairedDevices.equalsIgnoreCase(""))
			        {
			        	listOfPairedDevices += device.getName()+"_"+ device.getAddress();
			        }
			        else
			        {
			        	listOfPairedDevices += ","+ device.getName()+"_"+ device.getAddress();
			        }
			        
			    }
			}
			return listOfPairedDevices;
		}

		public void connectDevice(String macAddress,boolean isSecure) {
			
		    // getRemoteDevice throws IllegalArgumentException for a malformed address string;
		    // isSecure is passed to the service unchanged.
		    BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(macAddress);
			mChatService.connect(device,isSecure);
		}

		public void disConnect() {
			// Does nothing before initServer has created the service; stopServer below works the
			// same way.
			if( mChatService != null)
				mChatService.disConnect();
		}
		
		public void stopServer()
		{
			if( mChatService != null)
				mChatService.stop();
		}
		
		public void resumeServer()
		{
			// Starts the service only from the idle state (0), so a service that is listening or
			// connected is left alone.
			if( mChatService != null)
	            if (mChatService.getState() == 0) {
		              mChatService.start();
		            }
		}

		public void testConnect(IBluetooth bluetooth) {
			bluetooth.onConnect("aguy agoy");
			
		}

		 @Override
		 public void onActivityResult(int requestCode, int resultCode, Intent data) {
		        // Request codes other than the two handled here are ignored.
		        switch (requestCode) {
			        case REQUEST_ENABLE_BT:
		            	// When the request to enable Bluetooth returns
		                if (resultCode == Activity.RESULT_OK) {
		                	// Bluetooth is now on, so the service can be created and started.
		                	initServer();
		                } else {
		                	if( dataCallback != null)
		    	               	dataCallback.LogMessage("Bluetooth was not enabled.");
		                }
		                break;
		            case REQUEST_DISCOVERABLE_ENABLE_BT:
		            	if( dataCallback != null)
		            		dataCallback.LogMessage("Bluetooth discoverable result code "+ resultCode);
		                // the result code is the granted discoverable duration
		                if (resultCode == 300 ) {
		                	// Only a grant of exactly the requested 300 seconds starts the server;
		                	// any other result code, including a shorter grant, is only logged.
		                	initServer();
		                	if( dataCallback != null)
			            		dataCallback.LogMessage("Bluetooth discoverable was enabled.");
		                }
		                else {
		                		if( dataCallback != null)
		                			dataCallback.LogMessage("Bluetooth discoverable was not enabled.");
			            }
		        }
		    }



}
