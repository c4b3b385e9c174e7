/*
 * JAX-WS client handler that writes SOAP traffic to the given logger at the given level. Outbound
 * messages get a header line with the WSDL location, service and operation, then the envelope
 * unless it has attachments or the operation name contains "File". Inbound messages are logged
 * unless they carry attachments. Each call returns true so the handler chain continues, and faults
 * pass through without being logged.
 */
package ru.seltevo.common.logging;

import jakarta.xml.soap.SOAPException;
import jakarta.xml.ws.Service;
import jakarta.xml.ws.handler.MessageContext;
import jakarta.xml.ws.handler.soap.SOAPHandler;
import jakarta.xml.ws.handler.soap.SOAPMessageContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;

/**
 * Логирует xml-сообщения SOAP-клиента
 */
@SuppressWarnings("UnusedDeclaration")
public class LoggingSOAPHandlerClient
    implements SOAPHandler<SOAPMessageContext>
{
    private final Service service;
    private final Logger logger;
    private final Level level;

    public LoggingSOAPHandlerClient(Service service, Logger logger, Level level )
    {
        this.service = service;
        this.logger = logger;
        this.level = level;
    }

    @Override
    public Set<QName> getHeaders()
    {
        // This handler declares no headers that it understands.
        return null;
    }

    @Override
    public void close( MessageContext context )
    {
    }

    @Override
    public boolean handleFault( SOAPMessageContext context )
    {
        return true;
    }

    @Override
    public boolean handleMessage( SOAPMessageContext context )
    {
        // Skips serialization entirely when the level is disabled, so a disabled logger costs no
        // copy of the message.
        if( !logger.isEnabled( level ) )
            return true;

        try
        {
            // The JAX-WS runtime sets this direction flag on each message context, and it selects
            // the branch that logs.
            boolean outbound = (Boolean)context.get( MessageContext.MESSAGE_OUTBOUND_PROPERTY );

            if( outbound )
            {
                QName operation = (QName) context.get( MessageContext.WSDL_OPERATION );

                logger.log( level, service.getWSDLDocumentLocation() + " -> " +
                    context.get( MessageContext.WSDL_SERVICE ) + (operation != null ? ":" + operation.getLocalPart() : "") );

                // Messages with attachments, or operations such as uploadFile, get only the header
                // line and no envelope dump.
                if( context.getMessage().countAttachments() == 0 && (operation == null || ! operation.getLocalPart().contains( "File" )) )
                {
                    // 500 is only the initial buffer size; the buffer grows as writeTo needs.
                    ByteArrayOutputStream out = new ByteArrayOutputStream( 500 );
                    context.getMessage().writeTo( (out) );
                    // The bytes are decoded as UTF-8, whatever encoding the message declares.
                    logger.log( level, new String( out.toByteArray(), "UTF-8" ) );
                }
            }
            else
            {
                if( context.getMessage().countAttachments() == 0 )
                {
                    ByteArrayOutputStream out = new ByteArrayOutputStream( 500 );
                    context.getMessage().writeTo( (out) );
                    logger.log( level, new String( out.toByteArray(), "UTF-8" ) );
                }
            }

        }
        catch( SOAPException e )
        {
            // A serialization error is logged, and the message still goes on through the chain.
            logger.error( e.getMessage(), e );
        }
        catch( IOException e )
        {
            logger.error( e.getMessage(), e );
        }
        return true;
    }
}
