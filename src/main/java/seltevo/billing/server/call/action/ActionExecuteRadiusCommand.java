/*
 * Sends the command parameter as a single UDP datagram to the host:port in radius.location and
 * turns the reply into response/line elements. Each newline-separated part of the reply becomes
 * one line element. Socket errors and timeouts surface as BGException, and the socket is closed in
 * every case.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.server.call.action.base.ActionBase;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.sql.SQLException;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.Utils;

/**
 * Отправка команды по адресу radius.location и вывод ответа построчно.
 */
public class ActionExecuteRadiusCommand extends ActionBase
{

	public void doAction() throws SQLException, BGException
	{
		Element response = createElement(rootNode, "response");

		String command = getParameter("command");
		
		if (command != null && command.length() > 0) {
			// When radius.location is not configured, the local address on port 1855 is used.
			String hostAndPort = moduleSetup.get("radius.location", "127.0.0.1:1855");
			
			StringTokenizer st = new StringTokenizer(hostAndPort, ":");
			
			// Only a value that splits into exactly two colon-separated parts is used. Any other
			// value leaves the response element empty and sends nothing.
			if (st.countTokens() == 2) {
				String host = st.nextToken();
				String port = st.nextToken();
				
				DatagramSocket socket = null;
				DatagramPacket requestPack = null;
				DatagramPacket responsePack = null;
				
				try {
					
					// The socket is connected to this host and port as a remote peer.
					socket = new DatagramSocket();
					socket.connect(
							InetAddress.getByName(host),
							Utils.parseInt(port, 0)
					);
					
					requestPack  = new DatagramPacket(command.getBytes(),command.getBytes().length);
					socket.send(requestPack);
					
					// The receive below waits at most 3000 ms; after that a SocketTimeoutException
					// reaches the catch block.
					socket.setSoTimeout(3000);
					 
					socket.send(requestPack);

					// Replies longer than 10000 bytes do not fit this buffer, and DatagramSocket
					// drops the excess.
					byte[] buf = new byte[10000];
					responsePack  = new DatagramPacket(buf,buf.length);					
					socket.receive(responsePack);
					
					// Only the bytes actually received are decoded, so unused buffer space adds no
					// characters.
					byte[] result = new byte[responsePack.getLength()];
					System.arraycopy(buf, 0, result, 0, result.length);
					
					// StringTokenizer skips empty parts, so blank lines in the reply produce no
					// line elements.
					StringTokenizer stLines = new StringTokenizer(new String(result),"\n");
					Element line;
					while(stLines.hasMoreTokens())
					{
						line = createElement(response, "line");
						line.setAttribute("text", stLines.nextToken());
					}
				}
				catch(Exception ex) {
					ex.printStackTrace();
					// Every failure, including lookup, send and timeout, is rethrown as
					// BGException with the original message.
					throw new BGException(ex.getMessage());
				}
				finally {
					if (socket != null) {
						socket.close();
					}
				}
			}			
		}

	}
}
