/*
 * Shows a RADIUS log as plain text. setDate stores the date, and showLog sends GetRadiusLogInfo
 * with the panel's id, module id and that date, then puts the text of every row element into a
 * read-only area, one per line. setDate must be called before showLog, because a null date fails
 * in date.getTime(). The "Закрыть" button only hides the panel and keeps the text.
 */
package seltevo.billing.module.services.call;

import java.awt.BorderLayout;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.XMLUtils;

/**
 * Журнал RADIUS-запросов сессии (id - запись журнала) за месяц даты date: строки ответа
 * действия GetRadiusLogInfo. Кнопка "Закрыть" скрывает панель.
 */
public class RadiusLogViewer
    extends BGPanel
{
    private final JTextArea text = new JTextArea( 12, 60 );
    private Calendar date;

    public RadiusLogViewer()
    {
        super( new BorderLayout() );
        text.setEditable( false );
        add( new JScrollPane( text ), BorderLayout.CENTER );
        JButton close = new JButton( "Закрыть" );
        close.addActionListener( e -> setVisible( false ) );
        JPanel buttons = new JPanel();
        buttons.add( close );
        add( buttons, BorderLayout.SOUTH );
    }

    public void setDate( Calendar date )
    {
        this.date = date;
    }

    public void showLog()
    {
        Request request = new Request();
        // Uses the module field inherited from BGPanel, so the same viewer works for whichever
        // module the panel was set up with.
        request.setModule( module );
        request.setModuleId( getModuleId() );
        request.setAction( "GetRadiusLogInfo" );
        request.setAttribute( "id", id );
        request.setAttribute( "mid", String.valueOf( getModuleId() ) );
        // The date goes out as dd.MM.yyyy text; for example the 5th day of the 3rd month becomes
        // "05.03." followed by the year.
        request.setAttribute( "date", TimeUtils.format( date.getTime(), "dd.MM.yyyy" ) );
        Document doc = getDocument( request );
        StringBuilder log = new StringBuilder();
        // On a failed status the builder stays empty, so the area is cleared rather than keeping
        // an older log.
        if( ClientUtils.checkStatus( doc ) )
        {
            for( Element row : XMLUtils.selectElements( doc, "//row" ) )
            {
                log.append( row.getTextContent() ).append( '\n' );
            }
        }
        text.setText( log.toString() );
        // Moves the caret to the start so the view shows the first line after long text is loaded.
        text.setCaretPosition( 0 );
    }
}
