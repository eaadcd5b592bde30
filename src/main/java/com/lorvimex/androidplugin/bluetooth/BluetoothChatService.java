package com.lorvimex.androidplugin.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Sets up and manages Bluetooth connections: threads that listen for incoming connections, a thread
 * that connects to a device, and a thread that carries data once connected. Every event goes to the
 * handler as a message: 1 state change (new state in arg1), 2 read (arg1 byte count, obj buffer),
 * 3 write (obj bytes), 4 connected device (Bundle "device_name", "device_mac_address"),
 * 6 connection failed, 7 connection lost. States: 0 idle, 1 listening, 2 connecting, 3 connected.
 */
public class BluetoothChatService {
	// Debugging
	private static final String TAG = "BluetoothChatService";

	// Name for the SDP record when creating server socket
	private static final String NAME_SECURE = "BluetoothChatSecure";
	/**
	 * Each mode has its own name and UUID, so a secure connect only reaches the secure accept
	 * thread, and an insecure connect only the insecure one.
	 */
	private static final String NAME_INSECURE = "BluetoothChatInsecure";

	// Unique UUID for this application
	private static final UUID MY_UUID_SECURE = UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a66");
	private static final UUID MY_UUID_INSECURE = UUID.fromString("8ce255c0-200a-11e0-ac64-0800200c9a66");

	private final BluetoothAdapter mAdapter;
	private final Handler mHandler;
	private AcceptThread mSecureAcceptThread;
	private AcceptThread mInsecureAcceptThread;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	private int mState;

	public BluetoothChatService(Context context, Handler handler) {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mState = 0;
		mHandler = handler;
	}

	// Sets the state and tells the handler (message 1, state in arg1)
	private synchronized void setState(int state) {
		mState = state;
		mHandler.obtainMessage(1, state, -1).sendToTarget();
	}

	public synchronized int getState() {
		return mState;
	}

	/**
	 * Starts listening (state 1): drops any connection or connection attempt and opens the secure
	 * and insecure server sockets.
	 */
	public synchronized void start() {
		// A pending or live connection is dropped before listening, so at most one of them exists.
		if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
		if (mConnectedThread != null) {mConnectedThread.cancel(); mConnectedThread = null;}

		setState(1);

		// Accept threads are only created when missing, so calling start() again while listening
		// keeps the open server sockets.
		if (mSecureAcceptThread == null) {
			mSecureAcceptThread = new AcceptThread(true);
			mSecureAcceptThread.start();
		}
		if (mInsecureAcceptThread == null) {
			mInsecureAcceptThread = new AcceptThread(false);
			mInsecureAcceptThread.start();
		}
	}

	/**
	 * Connects to the device on a background thread (state 2).
	 */
	public synchronized void connect(BluetoothDevice device, boolean secure) {
		// An earlier attempt can only still run in state 2. The accept threads stay open while
		// connecting, so an incoming connection can still win.
		if (mState == 2) {
			if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
		}
		if (mConnectedThread != null) {mConnectedThread.cancel(); mConnectedThread = null;}

		mConnectThread = new ConnectThread(device, secure);
		mConnectThread.start();
		setState(2);
	}

	// Starts the thread that manages a connection (state 3) and tells the handler which device it is
	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		// Only one connection at a time. Closing the server sockets makes their accept() throw,
		// which ends the accept threads.
		if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
		if (mConnectedThread != null) {mConnectedThread.cancel(); mConnectedThread = null;}
		if (mSecureAcceptThread != null) {mSecureAcceptThread.cancel(); mSecureAcceptThread = null;}
		if (mInsecureAcceptThread != null) {mInsecureAcceptThread.cancel(); mInsecureAcceptThread = null;}

		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();

		// The device message goes out before the state 3 message, so the handler knows the device
		// when it sees the connected state.
		Message msg = mHandler.obtainMessage(4);
		Bundle bundle = new Bundle();
		bundle.putString("device_name", device.getName());
		bundle.putString("device_mac_address", device.getAddress());
		msg.setData(bundle);
		mHandler.sendMessage(msg);

		setState(3);
	}

	/**
	 * Stops every thread (state 0).
	 */
	public synchronized void stop() {
		if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
		if (mConnectedThread != null) {mConnectedThread.cancel(); mConnectedThread = null;}
		if (mSecureAcceptThread != null) {mSecureAcceptThread.cancel(); mSecureAcceptThread = null;}
		if (mInsecureAcceptThread != null) {mInsecureAcceptThread.cancel(); mInsecureAcceptThread = null;}
		setState(0);
	}

	/**
	 * Closes the current connection and goes back to listening.
	 */
	public synchronized void disConnect() {
		start();
	}

	/**
	 * Writes to the connected device; does nothing unless connected.
	 */
	public void write(byte[] out) {
		ConnectedThread r;
		// The state is checked under the lock but the write runs outside it, so a slow write does
		// not block other calls. A socket closed in between makes the write fail, and that failure
		// is only logged.
		synchronized (this) {
			if (mState != 3) return;
			r = mConnectedThread;
		}
		r.write(out);
	}

	// The connection attempt failed: tell the handler (message 6) and listen again
	private void connectionFailed() {
		// Callers hold the service lock; start() re-enters it.
		mHandler.obtainMessage(6).sendToTarget();
		start();
	}

	// The connection dropped: tell the handler (message 7) and listen again
	private void connectionLost() {
		mHandler.obtainMessage(7).sendToTarget();
		start();
	}

	/**
	 * Waits for an incoming connection on a server socket until one is accepted or it is cancelled.
	 */
	private class AcceptThread extends Thread {
		private final BluetoothServerSocket mmServerSocket;

		public AcceptThread(boolean secure) {
			BluetoothServerSocket tmp = null;
			try {
				if (secure) {
					tmp = mAdapter.listenUsingRfcommWithServiceRecord(NAME_SECURE, MY_UUID_SECURE);
				} else {
					tmp = mAdapter.listenUsingInsecureRfcommWithServiceRecord(NAME_INSECURE, MY_UUID_INSECURE);
				}
			} catch (IOException e) {
				Log.e(TAG, "listen() failed", e);
			}
			// Null when listening failed; run() then ends at once.
			mmServerSocket = tmp;
		}

		public void run() {
			BluetoothSocket socket;
			while (mmServerSocket != null && mState != 3) {
				try {
					socket = mmServerSocket.accept();
				} catch (IOException e) {
					// cancel() closing the server socket lands here and ends the thread.
					break;
				}
				if (socket != null) {
					synchronized (BluetoothChatService.this) {
						switch (mState) {
							case 1:
							case 2:
								// An incoming connection in state 2 replaces the outgoing attempt.
								// connected() also cancels this thread, and the state 3 check then
								// ends its loop.
								connected(socket, socket.getRemoteDevice());
								break;
							case 0:
							case 3:
								// Not ready or already connected: drop the new socket
								try {
									socket.close();
								} catch (IOException e) {
									Log.e(TAG, "Could not close unwanted socket", e);
								}
								break;
						}
					}
				}
			}
		}

		public void cancel() {
			try {
				if (mmServerSocket != null) mmServerSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "close() of server failed", e);
			}
		}
	}

	/**
	 * Makes an outgoing connection to a device; it succeeds or fails.
	 */
	private class ConnectThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final BluetoothDevice mmDevice;
		private volatile boolean mmCancelled = false;

		public ConnectThread(BluetoothDevice device, boolean secure) {
			mmDevice = device;
			BluetoothSocket tmp = null;
			try {
				if (secure) {
					tmp = device.createRfcommSocketToServiceRecord(MY_UUID_SECURE);
				} else {
					tmp = device.createInsecureRfcommSocketToServiceRecord(MY_UUID_INSECURE);
				}
			} catch (IOException e) {
				Log.e(TAG, "create() failed", e);
			}
			mmSocket = tmp;
		}

		public void run() {
			// Discovery slows down a connection
			mAdapter.cancelDiscovery();

			try {
				if (mmSocket == null) throw new IOException("no socket could be created");
				mmSocket.connect();
			} catch (IOException e) {
				try {
					if (mmSocket != null) mmSocket.close();
				} catch (IOException e2) {
					Log.e(TAG, "unable to close() socket during connection failure", e2);
				}
				synchronized (BluetoothChatService.this) {
					// cancel() closes the socket, which makes connect() throw. The flag keeps that
					// from being reported as a failure and from restarting listening over the
					// newer state.
					if (!mmCancelled) connectionFailed();
				}
				return;
			}

			synchronized (BluetoothChatService.this) {
				if (mmCancelled) return;
				// Cleared first so connected() does not cancel this thread and close the socket it
				// is handing over.
				mConnectThread = null;
				connected(mmSocket, mmDevice);
			}
		}

		public void cancel() {
			mmCancelled = true;
			try {
				if (mmSocket != null) mmSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "close() of connect socket failed", e);
			}
		}
	}

	/**
	 * Carries the data of a connection: reads until the socket closes, and writes on request.
	 */
	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final InputStream mmInStream;
		private final OutputStream mmOutStream;
		private volatile boolean mmCancelled = false;

		public ConnectedThread(BluetoothSocket socket) {
			mmSocket = socket;
			InputStream tmpIn = null;
			OutputStream tmpOut = null;
			try {
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			} catch (IOException e) {
				Log.e(TAG, "temp sockets not created", e);
			}
			mmInStream = tmpIn;
			mmOutStream = tmpOut;
		}

		public void run() {
			while (true) {
				try {
					// A fresh buffer for every read, because the handler reads it on another
					// thread. Only the first arg1 bytes are valid: a 10-byte read sends 10 with a
					// 1024-byte buffer.
					byte[] buffer = new byte[1024];
					int bytes = mmInStream.read(buffer);
					// A read of -1 means end of stream. It is treated like an I/O error so the
					// loss is reported.
					if (bytes < 0) throw new IOException("end of stream");
					mHandler.obtainMessage(2, bytes, -1, buffer).sendToTarget();
				} catch (IOException e) {
					synchronized (BluetoothChatService.this) {
						if (!mmCancelled) connectionLost();
					}
					break;
				}
			}
		}

		public void write(byte[] buffer) {
			try {
				mmOutStream.write(buffer);
				// Sent only after the write succeeded.
				mHandler.obtainMessage(3, -1, -1, buffer).sendToTarget();
			} catch (IOException e) {
				Log.e(TAG, "Exception during write", e);
			}
		}

		public void cancel() {
			// Set before closing so the read failure the close causes is not reported as a lost
			// connection.
			mmCancelled = true;
			try {
				mmSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "close() of connect socket failed", e);
			}
		}
	}
}
