package seltevo.billing.server.util.telnet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Strips telnet negotiation from the input, answers it on output, and returns only data bytes.
 */
public class TelnetInputStream extends InputStream
{
    public final static int IAC   = 255; // Interpret As Command
    public final static int SE    = 240; // Стоп субпакета
    public final static int NOP   = 241; // Нет операции
    public final static int DM    = 242; // Данные метки
    public final static int BREAK = 243; // Пауза
    public final static int IP    = 244; // Прерывание процесса
    public final static int AO    = 245; // Прервать выход
    public final static int AYT   = 246; // Живой там?
    public final static int EC    = 247; // Стереть знак
    public final static int EL    = 248; // Стереть строку
    public final static int GA    = 249; // Исходящая строка завершена, начать стандартную
    public final static int SB    = 250; // Запуск субпакета
    public final static int WILL  = 251; // Запрос
    public final static int WONT  = 252; // Отказ
    public final static int DO    = 253; // Запрос
    public final static int DONT  = 254; // Отказ

    /**
     * Опции Terminal
     */
    public final static int OPTION_TERMINAL = 24;

    private InputStream input = null;
    private OutputStream output = null;

    public TelnetInputStream(InputStream input, OutputStream output)
    {
        this.input = input;
        this.output = output;
    }

    /**
     * Reads only bytes already available. When nothing is buffered it returns -1 even though the
     * connection is open, so -1 does not mean end of stream. An IAC or command whose next byte has
     * not yet arrived is dropped, and -1 is returned.
     */
    @Override
    public int read() throws IOException
    {
        int b = -1;

        while (input.available() > 0)
        {
            int symbol = input.read();

            if (symbol == IAC)
            {
                //нужно по IAC перейти в коммутаторе в режим обработки комманды
                //после обработки перейти в режим сбора собственных данных

                if (input.available() > 0)
                {
                    int command = input.read();

                    //Если символ второй раз и следующий IAC нужно вернуть
                    if (command == IAC)
                    {
                        b = symbol;
                        break;
                    }

                    // Single-byte commands (SE..GA) carry no option byte.
                    if (command < SB)
                    {
                        continue;
                    }

                    if (input.available() > 0)
                    {
                        // For SB this is the first subnegotiation byte, read as the option.
                        int option = input.read();

                        //Если комманда на субпакет, то читаем до следующего байта SE
                        if (command == SB)
                        {
                            // Skips the rest of the subnegotiation so its bytes never reach the
                            // caller.
                            readSubption();
                        }

                        //Делаем процессинг команды
                        proccessCommand(command, option);
                    }
                    else
                    {
                        break;
                    }


                }
                else
                {
                    break;
                }


            }
            else
            {
                b = symbol;
                break;
            }

        }



        return b;
    }

    /**
     * Blocks until SE or end of stream. An IAC just before SE is consumed along the way.
     */
    private void readSubption() throws IOException
    {
        //Читаем до байта SE или до конца потока
        int b = -1;
        do
        {
            b = input.read();
        }
        while (b != SE && b != -1);
    }

    /**
     * WILL is answered with DONT. DO terminal-type is answered with WILL, and any other DO with
     * WONT. SB always gets the terminal type. WONT, DONT and other commands get no reply.
     */
    private void proccessCommand(int command, int option) throws IOException
    {
        //На основании комманды определяем какой процесс вести
        //После определения процесса обрабатываем коммандные данные
        switch (command)
        {
            // Reply is IAC SB 24 0 "dumb" IAC SE; 0 marks the value being sent.
            case SB:
                //Если комманда на субпакет
                output.write(IAC);
                //Запуск субпакета на пункте назначения
                output.write(SB);
                //Опция запрашиваемая
                output.write(OPTION_TERMINAL);
                //Значение флага = 0
                output.write(0);
                //Имя термианала
                output.write("dumb".getBytes());
                //Ограничитель ответа
                output.write(IAC);
                //Стоп субпакета
                output.write(SE);
                break;
            case WILL:
                //Вернуть что не будем
                output.write(IAC);
                //Отказ
                output.write(DONT);
                //Опция
                output.write(option);
                break;
            case DO:
                if (option == OPTION_TERMINAL)
                {
                    //Сообщаем, что будем
                    output.write(IAC);
                    //Согласие
                    output.write(WILL);
                    //Опция
                    output.write(option);
                }
                else
                {
                    //Вернуть что не будем
                    output.write(IAC);
                    //Отказ
                    output.write(WONT);
                    //Опция
                    output.write(option);
                }
                break;
        }
    }

    @Override
    public int available() throws IOException
    {
        return input.available();
    }
}
