/*
 * Routes kernel events to message-queue servers over JMS. init loads server rows keyed by id and
 * event mappings keyed by their event value, then stops every running session and swaps in the new
 * maps. publish matches an event's class name against those mappings, lazily starts one MQSession
 * thread per server, and queues the event on it. Each session thread opens a JMS session and
 * drains its queue, sending each event as JSON text. Until init runs, the maps are empty and
 * publish routes nothing.
 */
package ru.seltevo.bgbilling.kernel.event.publish.server;

import java.sql.Connection;
import java.util.Deque;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;

import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.bgbilling.kernel.event.publish.common.bean.MQEvent;
import ru.seltevo.bgbilling.kernel.event.publish.common.bean.MQServer;
import ru.seltevo.bgbilling.kernel.event.publish.server.bean.MQEventDao;
import ru.seltevo.bgbilling.kernel.event.publish.server.bean.MQServerDao;
import ru.seltevo.bgbilling.server.util.Setup;

public class MQEventProcessor {

    static final Logger logger = LogManager.getLogger();

    private static MQEventProcessor mqEventProcessor = null;

    /**
     * Keyed by MQEvent.getEvent() in init and looked up by the event's fully qualified class name
     * in publish, so the two must match exactly.
     */
    private Map<String, MQEvent> mqEvents = new HashMap<>();
    private Map<Integer, MQServer> mqServers = new HashMap<>();
    /**
     * One worker per server id, created on first publish for that server and discarded by init.
     */
    private Map<Integer, MQSession> mqSessions = new HashMap<>();

    public static final MQEventProcessor getInstance()
    {
        if(mqEventProcessor == null){
            mqEventProcessor = new MQEventProcessor();
        }
        return mqEventProcessor;
    }

    private MQEventProcessor() {}

    /**
     * Both maps are built locally before the synchronized swap, so publish keeps using the
     * previous configuration while the database is read.
     */
    public void init() throws BGException {
        Setup setup = Setup.getSetup();
        Connection sqlConnection = setup.getDBConnectionFromPool();

        Map<Integer, MQServer> mqServers = new HashMap<>();
        try (MQServerDao mqServerDao = new MQServerDao(sqlConnection)) {
             mqServerDao.searchMQServerList(null).getList().forEach(e -> {
                 mqServers.put(e.getId(), e);
            });
        }

        Map<String, MQEvent> mqEvents = new HashMap<>();
        try (MQEventDao mqEventDao = new MQEventDao(sqlConnection)) {
            mqEventDao.searchMQEventList(null).getList().forEach(e -> {
                mqEvents.put(e.getEvent(), e);
            });
        }

        synchronized (mqEventProcessor){
            // Stopping sets the flag and wakes each thread; a thread exits only once its queue is
            // empty, so already queued events are still sent. The next publish creates fresh
            // sessions with the reloaded server settings.
            mqSessions.forEach((k, v) -> v.sessionStop());
            mqSessions = new HashMap<>();
            this.mqServers = mqServers;
            this.mqEvents = mqEvents;
        }
    }

    /**
     * Events without a mapping are ignored. Only a null event raises BGException; any other
     * failure is printed and swallowed.
     */
    public void publish(Event event) throws BGException {
        if(event == null){
            throw new BGException("Event is null!!!");
        }

        try{
            MQEvent mqEvent = mqEvents.get(event.getClass().getName());
            if(mqEvent != null) {
                // A mapping whose server id is absent from mqServers passes null here; the
                // exception this raises in getMQSession is caught below.
                MQSession mqSession = getMQSession(mqServers.get(mqEvent.getMqServer()));
                if(mqSession != null){
                    mqSession.addEvent(new EventItem(event, mqEvent));
                }
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private MQSession getMQSession(MQServer mqServer) {
        MQSession mqSession = mqSessions.get(mqServer.getId());
        if(mqSession == null){
            mqSession = new MQSession(mqServer);
            mqSessions.put(mqServer.getId(), mqSession);
        }
        return mqSession;
    }

    /**
     * Worker thread that owns one JMS session and a FIFO queue. Publishing threads call addEvent,
     * and this thread consumes. The MQSession monitor guards both items and stop.
     */
    class MQSession extends Thread{
        boolean stop = false;
        Session session = null;
        MQServer mqServer = null;
        Deque<EventItem> items = new LinkedList<>();

        /**
         * The thread starts immediately, so it begins connecting before the first event is queued.
         */
        MQSession(MQServer mqServer) {
            this.mqServer = mqServer;
            try {
                this.start();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * run holds the monitor for the whole loop and releases it only inside wait(), so addEvent
         * and sessionStop block while a message is being sent.
         */
        @Override
        public synchronized void run() {
            try {
                Hashtable<String, String> hashtable = new Hashtable<>();
                // Qpid JMS JNDI defines a connection factory named after the part after
                // "connectionfactory.", which is why the lookup below uses "url".
                hashtable.put("connectionfactory.url", mqServer.getUrl());
                hashtable.put("java.naming.factory.initial", "org.apache.qpid.jms.jndi.JmsInitialContextFactory");

                Context context = new InitialContext(hashtable);

                ConnectionFactory factory = (ConnectionFactory)context.lookup("url");
                javax.jms.Connection connection = factory.createConnection(mqServer.getUserName(), mqServer.getUserPassword());
                // If any setup step throws, session stays null and every later send fails in the
                // catch at the bottom, dropping that item.
                session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            while (true){
                // stop is checked only while the queue is empty, so pending items are always
                // drained before the thread returns.
                while(items.isEmpty()){
                    if(stop) return;
                    try {
                        this.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                EventItem eventItem = items.removeFirst();
                try {
                    // JSONObject's bean constructor turns the event's getters into JSON keys.
                    TextMessage message = session.createTextMessage(new JSONObject(eventItem.event).toString());
                    // Creates a new producer for every message and closes it after sending.
                    MessageProducer producer = session.createProducer(eventItem.mqEvent.getDestination());
                    try {
                        producer.send(message, eventItem.mqEvent.getDeliveryMode(), eventItem.mqEvent.getPriority(),
                                eventItem.mqEvent.getTimeToLive());
                    } finally {
                        producer.close();
                    }
                } catch (JMSException | RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }

        synchronized void addEvent(EventItem eventItem){
            items.addLast(eventItem);
            this.notify();
        }

        synchronized void sessionStop(){
            stop = true;
            this.notify();
        }
    }

    /**
     * Pairs an event with its mapping so the worker knows the destination, delivery mode, priority
     * and time-to-live.
     */
    class EventItem{
        Event event = null;
        MQEvent mqEvent = null;
        public EventItem(Event event, MQEvent mqEvent) {
            this.event = event;
            this.mqEvent = mqEvent;
        }
    }
}
