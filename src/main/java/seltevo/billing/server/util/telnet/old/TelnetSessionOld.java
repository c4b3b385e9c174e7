package seltevo.billing.server.util.telnet.old;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * Класс для обслуживания telnet сессии с некотрым устройством
 * Целью является возможность отсылать команды, получать ответы без погружения в дебри внутренностей telnet
 * сообщеиня между сервером и клиентом. 
 * 
 * 
 */
@Deprecated
public class TelnetSessionOld 
{
    private int port;
    /**
     * In milliseconds, applied to socket reads and to consumer waits. 0 means wait forever.
     */
    private int timeout = 0; // 0 means infinite
    private String host;
    private Socket socket = null;
    private TelnetInputStreamConsumer is = null;
    /**
     * Also the default end marker for doCommand(String).
     */
    private String loginPromptSequence = ">";
    
    /**
     * Sets host and port of telnet server. This call does not connect to server
     * in any way.
     * 
     * @param host peer host name
     * @param port peer host port at which telnet server should listen
     */
    public TelnetSessionOld(String host, int port)
    {
        this.host = host;
        this.port = port;
    }
    
    /**
     * Connects to server and consume all input until  default or defined login prompt sequence (>)
     * 
     * @throws IOException into case of network error
     * @throws OperationTimedoutException into case of no match has been found within timeout
     */
    public void connect() throws IOException, OperationTimedoutException
    {       
        // The connect itself has no timeout; timeout only limits reads.
        socket = new Socket(host, port);
        socket.setSoTimeout(timeout);
       
        InputStream input = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        
        is = new TelnetInputStreamConsumer(
                new TelnetNVTChannel(
                        new BufferedInputStream(input),
                        new PrintStream(out, true)));
        is.setConsumptionOperationsTimeout(timeout);
        
        // Output before the prompt is discarded.
        is.consumeInputUntilStringFound(loginPromptSequence);
    }
    
    /**
     * Перехватываем все до endString
     * 
     * @throws IOException
     * @throws OperationTimedoutException
     */
    public String doCommand(String command, String endString) throws IOException, OperationTimedoutException
    {
        // A new writer on each call. It is not closed, since closing it would close the socket
        // output stream. Commands end in CRLF.
        PrintWriter pw = new PrintWriter(new OutputStreamWriter(socket.getOutputStream()), true);
        
        pw.print(command + "\r\n");
        pw.flush();
        return is.consumeInputUntilStringFound(endString);
    }
    
    /**
     * Перхватываем все до стандартного для телнета loginPromptSequence по умолчанию это >
     * 
     * @throws IOException
     * @throws OperationTimedoutException
     */
    public String doCommand(String command) throws IOException, OperationTimedoutException
    {
        return this.doCommand(command, this.loginPromptSequence);
    }
    
    /**
     * Перехватываем вывод, пока он не удовлетворит критерию
     * 
     * @throws IOException
     * @throws OperationTimedoutException
     */
    public String doCommand(String command, TelnetInputStreamConsumer.Criterium criterium) throws IOException,
            OperationTimedoutException
    {
        PrintWriter pw = new PrintWriter(new OutputStreamWriter(socket.getOutputStream()), true);
        
        pw.print(command + "\r\n");
        pw.flush();
        // Consumes until the criterium accepts the collected output.
        return is.consumeByCriteria(criterium);
    }
    
    /**
     * Отдаем команду серверу не дожидаясь результата
     * 
     * @throws IOException
     * @throws OperationTimedoutException
     */
    public void doCommandAsync(String command) throws IOException, OperationTimedoutException
    {
        // Any reply stays unread in the stream and is seen by the next consume call.
        PrintWriter pw = new PrintWriter(new OutputStreamWriter(socket.getOutputStream()), true);
        
        pw.print(command + "\r\n");
        pw.flush();
    }
    
    /**
     * @return the loginPromptSequence
     */
    public String getLoginPromptSequence() 
    {
        return loginPromptSequence;
    }

    /**
     * @param loginPromptSequence the loginPromptSequence to set
     */
    public void setLoginPromptSequence(String loginPromptSequence) 
    {
        this.loginPromptSequence = loginPromptSequence;
    }
    
    public int getTimeout() 
    {
        return timeout;
    }
    
    public void setTimeout(int timeout) 
    {
        this.timeout = timeout;
    }
    
    /**
     * Закончили сессию, убиваем соединение
     */
    public void disconnect() 
    {
        try 
        {
            is.close();
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }
}
