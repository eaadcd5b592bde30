/*
 * Robolectric tests of BlueToothPlugin against shadowed Bluetooth adapter, device and socket
 * classes. A dynamic proxy stands in for Unity's three callback interfaces and logs each call as
 * "Method:firstArg" in events, so tests can compare the exact sequence of callbacks. setUp builds
 * the activity, inits the plugin, drains the looper and registers the proxy. Connection work
 * happens off the test thread, so await polls events while draining the main looper. tearDown
 * stops the server and closes the socket's input feeder, which the dial-in test treats as the
 * other phone hanging up.
 */
package com.lorvimex.androidplugin.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class BlueToothPluginTest {
	private static final String PEER = "AA:BB:CC:DD:EE:FF";
	/**
	 * A copy-on-write list lets await read events while a callback may be adding to it from
	 * another thread.
	 */
	private final List<String> events = new CopyOnWriteArrayList<>();
	// Plays Unity's side of IConnectionCallback, IDataCallback and IBluetooth: records "Method:arg".
	private final Object unity = Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] {IConnectionCallback.class, IDataCallback.class, IBluetooth.class},
			(p, m, a) -> { events.add(m.getName() + ":" + a[0]); return null; });
	private Activity activity;
	private BluetoothAdapter adapter;
	private BluetoothDevice peer;
	private BluetoothSocket socket;

	@Before
	public void setUp() throws IOException {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		new BlueToothPlugin();
		BlueToothPlugin.initBlueTooth();
		idle();
		BlueToothPlugin.setConnectionCallbackListener((IConnectionCallback) unity);
		BlueToothPlugin.setDataCallbackListener((IDataCallback) unity);
		adapter = BluetoothAdapter.getDefaultAdapter();
		// The remote device the plugin reaches when it is given PEER as the address.
		peer = adapter.getRemoteDevice(PEER);
		shadowOf(peer).setName("Peer");
		// The shadow hands every caller the same socket; its streams play the other phone.
		socket = peer.createRfcommSocketToServiceRecord(UUID.randomUUID());
	}

	@After
	public void tearDown() throws IOException {
		BlueToothPlugin.stopServer();
		shadowOf(socket).getInputStreamFeeder().close();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// The server socket that the chat service's accept thread listens on.
	private BluetoothServerSocket listening() throws Exception {
		// Walks from the fragment tagged "myBlueTooth" to its mChatService and then to that
		// service's mSecureAcceptThread.
		Object service = field(activity.getFragmentManager().findFragmentByTag("myBlueTooth"), "mChatService");
		return (BluetoothServerSocket) field(field(service, "mSecureAcceptThread"), "mmServerSocket");
	}

	/**
	 * getDeclaredField only searches the object's own class, so each name must be declared there
	 * and not in a superclass.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/**
	 * Polls up to 500 times at 10 ms, about 5 s, draining the main looper each round so callbacks
	 * posted there run. On failure the message lists every event seen so far.
	 */
	private void await(String event) throws InterruptedException {
		for (int i = 0; i < 500 && !events.contains(event); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(event + " in " + events, events.contains(event));
	}

	@Test
	public void adapterQueriesAndEnableAndDiscoverableRequests() {
		shadowOf(adapter).setEnabled(true);
		adapter.setName("MyPhone");
		shadowOf(adapter).setAddress("00:11:22:33:44:55");
		shadowOf(adapter).setBondedDevices(Collections.singleton(peer));
		assertTrue(BlueToothPlugin.checkBlueTooth());
		assertEquals("MyPhone", BlueToothPlugin.getDeviceName());
		assertEquals("00:11:22:33:44:55", BlueToothPlugin.getDeviceAddress());
		// Paired devices are reported as name, underscore, address.
		assertEquals("Peer_" + PEER, BlueToothPlugin.getPairedDevices());

		BlueToothPlugin.notifyUserToEnableBlueTooth();
		Intent enable = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
		// Cancelling the enable request logs "Bluetooth was not enabled."
		shadowOf(activity).receiveResult(enable, Activity.RESULT_CANCELED, null);

		BlueToothPlugin.ensureDiscoverable();
		Intent discoverable = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The discoverable request asks for 300 seconds.
		assertEquals(300, discoverable.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
		// The result code is the granted duration. 120 is logged and treated as not enabled, while
		// 300 is logged and treated as enabled, as the expected events show.
		shadowOf(activity).receiveResult(discoverable, 120, null);
		shadowOf(activity).receiveResult(discoverable, 300, null);
		shadowOf(activity).receiveResult(enable, Activity.RESULT_OK, null); // the server starts listening once
		idle();
		assertEquals(Arrays.asList("LogMessage:Bluetooth was not enabled.",
				"LogMessage:Bluetooth discoverable result code 120",
				"LogMessage:Bluetooth discoverable was not enabled.",
				"LogMessage:Bluetooth discoverable result code 300",
				"LogMessage:Bluetooth discoverable was enabled.", "NotConnected:not connected"), events);
	}

	@Test
	public void connectSendReceiveDisconnectStop() throws Exception {
		BlueToothPlugin.initServer(); // listening: "not connected"
		idle();
		// Ends with "Connecting", "ConnectToDevice:Peer_" plus the address, then "Connected".
		BlueToothPlugin.connectDevice(PEER, true);
		await("Connected:connected");

		BlueToothPlugin.sendMessage("hi");
		idle();
		byte[] sent = new byte[2];
		// The bytes the plugin wrote come out of the socket's output sink.
		assertEquals(2, shadowOf(socket).getOutputStreamSink().read(sent));
		assertEquals("hi", new String(sent));
		// Bytes fed into the input stream reach Unity through RecievedData.
		shadowOf(socket).getInputStreamFeeder().write("yo".getBytes());
		shadowOf(socket).getInputStreamFeeder().flush();
		await("RecievedData:yo");

		BlueToothPlugin.disConnect();
		BlueToothPlugin.stopServer();
		idle();
		// With no connection left, this only logs "You are not connected to a device".
		BlueToothPlugin.sendMessage("late");
		// testConnect calls onConnect on the IBluetooth it is given, with "aguy agoy".
		new BlueToothPlugin().testConnect((IBluetooth) unity);
		assertEquals(Arrays.asList("NotConnected:not connected", "Connecting:connecting",
				"ConnectToDevice:Peer_" + PEER, "Connected:connected", "SentData:hi", "RecievedData:yo",
				"NotConnected:not connected", "NotConnected:not connected",
				"LogMessage:You are not connected to a device", "onConnect:aguy agoy"), events);
	}

	@Test
	public void dialledInThenLostAndFailedConnectionsGoBackToListening() throws Exception {
		BlueToothPlugin.initServer();
		// The accept thread's server socket gets an incoming connection from the peer.
		BluetoothSocket dialled = shadowOf(listening()).deviceConnected(peer); // the other phone dials in
		await("Connected:connected");
		shadowOf(dialled).getInputStreamFeeder().close(); // and hangs up
		await("ConnectionLost:connection lost");
		idle();
		// After the lost connection the plugin falls back to listening, so "not connected" comes
		// last.
		assertEquals("NotConnected:not connected", events.get(events.size() - 1));

		events.clear();
		socket.close(); // the other phone is out of reach
		BlueToothPlugin.connectDevice(PEER, true);
		await("ConnectionFailed:connection failed");
		idle();
		assertEquals(Arrays.asList("Connecting:connecting", "ConnectionFailed:connection failed",
				"NotConnected:not connected"), events);

		events.clear();
		shadowOf(adapter).setEnabled(false); // no socket can be made
		// An address other than PEER, tried while the adapter is off.
		BlueToothPlugin.connectDevice("AA:BB:CC:00:00:0A", false);
		await("ConnectionFailed:connection failed");
		idle();
		assertEquals(Arrays.asList("Connecting:connecting", "ConnectionFailed:connection failed",
				"NotConnected:not connected"), events);
	}

	// Unity asks right after init, before the main looper has run anything.
	@Test
	public void enableRequestRightAfterInit() {
		BlueToothPlugin.initBlueTooth();
		BlueToothPlugin.notifyUserToEnableBlueTooth();
		// No looper idle ran after init, so the enable request must start synchronously.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
	}
}
