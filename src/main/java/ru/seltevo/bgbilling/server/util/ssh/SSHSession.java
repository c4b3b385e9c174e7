/*
 * Opens an interactive shell over SSH with JSch and links it to the stream fields inherited from
 * the terminal session base class. initConnection connects with the stored login and password,
 * plus an optional private key file, then wires two pipes. Shell output reaches inputStream
 * through an ANSI-handling wrapper, and bytes written to outPutStream become the shell's input.
 * The key file must be set before the connection is opened for it to be used. disconnect closes
 * both pipes before dropping the session.
 */
package ru.seltevo.bgbilling.server.util.ssh;

import seltevo.billing.server.util.terminal.AbstractTerminalSession;
import seltevo.billing.server.util.terminal.AnsiTerminalInputStream;

import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Properties;

import ru.seltevo.bgbilling.common.BGException;

public class SSHSession extends AbstractTerminalSession {

    private String login;
    private String pswd;
    private Session session;
    private ChannelShell channel;

    private String privateKeyFile = null;

    public SSHSession(String host, int port, String login, String pswd) {
        super(host, port);
        endString = "#";
        this.login = login;
        this.pswd = pswd;
    }

    @Override
    protected void initConnection() throws Exception {
        Properties pr = new Properties();
        pr.put("StrictHostKeyChecking", "no");

        JSch jSch = new JSch();

        // The key is registered only when a file was set; the password is still applied below, so
        // JSch has both.
        if (privateKeyFile != null) {
            byte[] emptyPassPhrase = new byte[0];
            jSch.addIdentity(privateKeyFile, null, emptyPassPhrase);
        }

        session = jSch.getSession(login, host, port);
        session.setPassword(pswd);
        session.setConfig(pr);
        session.connect(timeout);

        channel = (ChannelShell) session.openChannel("shell");

        // Channel output is written into outStream, which feeds pinput. Java piped streams have a
        // small buffer, so the shell's writer blocks when nothing reads inputStream.
        PipedInputStream pinput = new PipedInputStream();
        inputStream = pinput;
        inputStream = new AnsiTerminalInputStream(inputStream);
        PipedOutputStream outStream = new PipedOutputStream(pinput);
        channel.setOutputStream(outStream);

        // Whatever is written to outPutStream lands in commandStream, which the channel reads as
        // shell input.
        PipedInputStream commandStream = new PipedInputStream();
        PipedOutputStream pipeOutInputStream = new PipedOutputStream(commandStream);
        outPutStream = pipeOutInputStream;
        channel.setInputStream(commandStream);


        // Both pipes are attached before connect so the channel has its streams when its I/O
        // starts.
        channel.connect();

    }

    @Override
    public void disconnect() throws BGException {
        try {
            outPutStream.close();
            inputStream.close();
        } catch (IOException e) {
            throw new BGException(e);
        }
        session.disconnect();
    }

    public String getPrivateKeyFile() {
        return privateKeyFile;
    }

    public void setPrivateKeyFile(String privateKeyFile) {
        this.privateKeyFile = privateKeyFile;
    }
}
