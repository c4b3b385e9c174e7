/*
 * Button that cycles its icon through a range of a shared icon list on a background thread,
 * waiting timeout milliseconds between frames. startFlash sets the inclusive index range and
 * starts a thread if none is running; stopFlash interrupts that thread and shows a fixed resting
 * icon. Access to the list is synchronized on the list itself, which the animation thread and
 * setIconToIndex share.
 */
package ru.seltevo.common.client;

import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;

/*
 * Кнопка с мигающей иконкой
 */
public class BGFlashButton extends JButton implements Runnable {

    private List<Icon> iconList = null; //список иконок
    private long timeout; //период смены иконок
    private Thread thread; //объект, который отсчитывает периоды смены иконок

    private int animateIndex1; //начальный индекс последовательности мигания
    private int animateIndex2; //конечный индекс последовательности мигания

    //constructor
    public BGFlashButton(List<Icon> iconList, long timeout, boolean suspendedCreate)
    {
        this.iconList = iconList;
        this.timeout = timeout;

        if(suspendedCreate)
            stopFlash();
        else
            startFlash();
    }

    //Цикл смены иконок до прерывания потока
    public void run() {
        // Example: the range 1..2 shows frames 1, 2, 1, 2 and so on, the index wrapping back to
        // animateIndex1 after animateIndex2.
        int currFrame = animateIndex1;

        try
        {
            while(!Thread.interrupted())
            {
                // When the end index lies outside the list no icon is set, but the loop still
                // sleeps.
                if(iconList != null && iconList.size() > animateIndex2)
                {
                    synchronized(iconList)
                    {
                        setIcon(iconList.get(currFrame));
                        currFrame++;
                        if(currFrame > animateIndex2)
                            currFrame = animateIndex1;
                    }
                }
                Thread.sleep(timeout);
            }
        }
        catch (InterruptedException ex)
        {
        }
    }

    //Запуск мигания кнопки
    public void startFlash()
    {
        // Leaves index 0 out of the cycle, because stopFlash() shows it as the resting icon.
        startFlash(1, iconList.size() - 1);
    }
    public void startFlash(int index1, int index2)
    {
        animateIndex1 = index1;
        animateIndex2 = index2;
        // A running thread keeps going and uses the new range; at its next wrap it returns to the
        // new start index.
        if(thread == null)
        {
            thread = new Thread(this);
            thread.start();
        }
    }

    //Остановка мигания кнопки
    public void stopFlash()
    {
        stopFlash(0);
    }
    public void stopFlash(int index)
    {
        if(thread != null)
        {
            thread.interrupt();
            // Cleared so that the next startFlash creates a fresh thread.
            thread = null;
        }
        if(iconList != null && iconList.size() > index)
            synchronized(iconList)
            {
                setIcon(iconList.get(index));
            }
    }

    //Установить иконку по определенному индексу в списке
    public void setIconToIndex(int index, Icon icon, boolean setIcon)
    {
        synchronized(iconList)
        {
            iconList.set(index, icon);
            if(setIcon)
                setIcon(icon);
        }
    }
}
