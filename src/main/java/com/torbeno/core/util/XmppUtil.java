package com.torbeno.core.util;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * The device's XMPP session with the ERP server. The device logs in as its device ID (password
 * the same) and registers that account first when the server doesn't know it. The body of every
 * message goes to the callback, in order, on the connection's one listener thread.
 */
public class XmppUtil {

	private final XmppCallBack callBack;
	private XMPPConnection connection;

	public XmppUtil(XmppCallBack callBack) {
		this.callBack = callBack;
	}

	public void connectViaXMPP(String host, int port, String siteName) throws XMPPException {
		ConnectionConfiguration config = new ConnectionConfiguration(host, port);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		connection = new XMPPConnection(config);
		connection.connect();
		try {
			connection.login(siteName, siteName);
		} catch (XMPPException e) {
			// The account is created on a new connection, as the failed one can't log in again.
			connection.disconnect();
			connection = new XMPPConnection(config);
			connection.connect();
			connection.getAccountManager().createAccount(siteName, siteName);
			connection.login(siteName, siteName);
		}
		connection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				String body = ((Message) packet).getBody();
				if (body != null) {
					callBack.callBack(body);
				}
			}
		}, new PacketTypeFilter(Message.class));
	}

	public boolean isConnect() {
		return connection != null && connection.isConnected();
	}

	public void disConnectViaXMPP() {
		connection.disconnect();
	}
}
