/*
 * Web service that manages roles, permission kits, action groups, logs of requests to unregistered
 * actions, per-user action recordings and action expression data. Role, kit and group calls share
 * three DAOs that init builds once on a single auto-commit connection. Log, recording and
 * expression calls instead open a DAO on a fresh connection inside try-with-resources. Most writes
 * publish a RoleUpdateEvent or PermissionKitUpdateEvent through EventProcessor, tagged with the
 * caller's userId. Recordings are shared with UserActionRecorderCache, keyed by user ID, and the
 * listing, editing and deleting methods keep that cache and the database in step.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.server.service;

import jakarta.annotation.PostConstruct;
import jakarta.jws.WebService;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.ActionData;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.ActionExpressionData;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.PermissionKitItem;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.RequestRecordLog;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.RoleItem;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UnregRequestRecord;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.RoleService;
import ru.seltevo.bgbilling.kernel.bgsecure.server.UserActionRecorderCache;
import ru.seltevo.bgbilling.kernel.bgsecure.server.bean.ActionExpressionDataDao;
import ru.seltevo.bgbilling.kernel.bgsecure.server.bean.BGSActionGroupDao;
import ru.seltevo.bgbilling.kernel.bgsecure.server.bean.BGSActionUtils;
import ru.seltevo.bgbilling.kernel.bgsecure.server.bean.PermissionKitDao;
import ru.seltevo.bgbilling.kernel.bgsecure.server.bean.RequestRecordLogDao;
import ru.seltevo.bgbilling.kernel.bgsecure.server.bean.RoleDao;
import ru.seltevo.bgbilling.kernel.bgsecure.server.bean.UserRecordLogDao;
import ru.seltevo.bgbilling.kernel.container.security.server.FindAction;
import ru.seltevo.bgbilling.kernel.container.security.server.ModuleAction;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGSActionGroup;
import ru.seltevo.bgbilling.kernel.module.common.bean.PermissionKit;
import ru.seltevo.bgbilling.kernel.module.common.bean.Role;
import ru.seltevo.bgbilling.kernel.module.common.event.PermissionKitUpdateEvent;
import ru.seltevo.bgbilling.kernel.module.common.event.RoleUpdateEvent;
import ru.seltevo.bgbilling.kernel.module.common.service.ModuleService;
import ru.seltevo.bgbilling.server.util.UserMap;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

/**
 * Сервис для работы с ролями и правами доступа к функционалу системы.
 */
@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.bgsecure.common.service.RoleService")
public class RoleServiceImpl
    extends AbstractService
    implements RoleService
{
    /**
     * Set only in init and bound to the connection obtained there, so every role, kit and group
     * call runs on that one long-lived connection rather than a per-call one.
     */
    private RoleDao roleDao;
    private PermissionKitDao permissionKitDao;
    private BGSActionGroupDao actionGroupDao;

    /**
     * Must run before any role, kit or group method, since those DAO fields stay null until then.
     * Auto-commit is switched on because these DAOs are never committed or closed here, so each
     * statement has to commit by itself. If setAutoCommit fails, the error is only logged and the
     * DAOs are still built.
     */
    @PostConstruct
    public void init()
    {
        Connection con = getConnection();
        try
        {
            con.setAutoCommit(true);
        }
        catch( SQLException e )
        {
            getLogger().error( e.getMessage() );
        }
        roleDao = new RoleDao( con );
        permissionKitDao = new PermissionKitDao( con );
        actionGroupDao = new BGSActionGroupDao( con );
    }

    @Override
    public List<Role> getRoles()
        throws BGException
    {
        // This full, unfiltered list is also what getRolesContainsKit scans to find roles that use
        // a kit.
        return roleDao.list( null, null );
    }

    @Override
    public List<RoleItem> getRoleItems( boolean withChildren, boolean sortByTitle )
        throws BGException
    {
        List<RoleItem> list = roleDao.roleItemList( withChildren );
        // The DAO's list is sorted in place, so it must be mutable. String.compareTo is
        // case-sensitive and compares UTF-16 code units, so "Zeta" sorts before "admin". A null
        // title would throw NullPointerException.
        if( sortByTitle )
        {
            Collections.sort( list, Comparator.comparing( IdTitle::getTitle, String::compareTo ) );
        }
        return list;
    }

    @Override
    public Role getByRoleId( int id )
        throws BGException
    {
        return roleDao.get( id );
    }

    @Override
    public void updateRole( Role role )
        throws BGException
    {
        roleDao.update( role );
        // The event goes out only after the DAO update returns; if update throws, listeners are
        // not notified.
        EventProcessor.getInstance().request( new RoleUpdateEvent( role.getId(), userId ) );
    }

    @Override
    public void deleteRole( Role role )
        throws BGException
    {
        // A null role is a silent no-op rather than an error.
        if( role == null )
        {
            return;
        }

        deleteRoleById( role.getId() );
    }

    @Override
    public void deleteRoleById( int roleId )
        throws BGException
    {
        // Usage is checked against the in-memory UserMap, not the database. The role is deleted
        // only when no user there has this roleId.
        List<String> users = new ArrayList<>();
        UserMap.getMap().values().forEach( u -> {
            if( u.getRoleId() == roleId )
                users.add( u.getTitle() );
        } );
        if( users.isEmpty() )
        {
            roleDao.delete( roleId );
            EventProcessor.getInstance().request( new RoleUpdateEvent( roleId, userId ) );
            return;
        }

        // At most two user titles are named, followed by a count of the rest. With users A, B, C,
        // D, E the message lists A and B and ends with "+3".
        String message = "Роль используется у пользователей: ";
        message += users.size() > 0 ? users.get( 0 ) : "";
        message += users.size() > 1 ? "; " + users.get( 1 ) : "";
        message += users.size() > 2 ? "; ( еще +" + ( users.size() - 2 ) : "";

        // Nothing is deleted and no event is sent; the caller receives the message through
        // BGMessageException.
        throw new BGMessageException( message );
    }

    @Override
    public List<BGSActionGroup> getBGSActionGroups()
        throws BGException
    {
        return actionGroupDao.getList();
    }

    @Override
    public void updateBGSActionGroup( BGSActionGroup group )
        throws BGException
    {
        actionGroupDao.update( group );
        // Unlike the role methods, the event carries role id -1 rather than the id of a specific
        // role.
        EventProcessor.getInstance().request( new RoleUpdateEvent( -1, userId ) );
    }

    @Override
    public void deleteBGSActionGroup( BGSActionGroup params )
        throws BGException
    {
        // Only the id is read from the argument; the other fields of the group are ignored.
        actionGroupDao.delete( params.getId() );
    }

    @Override
    public List<IdTitle> getKitItems()
        throws BGException, BGMessageException
    {
        return permissionKitDao.getKitItems();
    }

    @Override
    public List<PermissionKitItem> getPermissionKitItems()
        throws BGException, BGMessageException
    {
        return permissionKitDao.getPermissionKitItems();
    }

    @Override
    public PermissionKit getByKitId( int id )
        throws BGException
    {
        return permissionKitDao.get( id );
    }

    @Override
    public int updatePermissionKit( PermissionKit kit )
        throws BGException
    {
        permissionKitDao.update( kit );
        // The role ID list comes from a fresh scan of all roles after the update. The returned
        // value is kit.getId(), read after the DAO call has finished.
        EventProcessor.getInstance().request( new PermissionKitUpdateEvent( kit.getId(), getRolesIdsContainsKit( kit.getId() ), userId, PermissionKitUpdateEvent.EventType.UPDATE ) );
        return kit.getId();
    }

    @Override
    public void deletePermissionKit( int id )
        throws BGException
    {
        // Roles that hold the kit are collected before anything changes. Each role has the kit
        // removed from its list and is saved through updateRole, which also sends a
        // RoleUpdateEvent per role. Only then is the kit itself deleted. For kit 7 held by roles 2
        // and 5, this produces two role events followed by one DELETE event listing [2, 5].
        // removeIf requires the role's kit list to be mutable.
        List<Role> rolesWithKit = getRolesContainsKit( id );
        for( Role r : rolesWithKit )
        {
            r.getPermissionKits().removeIf( k -> k.getId() == id );
            updateRole( r );
        }
        permissionKitDao.delete( id );
        EventProcessor.getInstance().request( new PermissionKitUpdateEvent( id, rolesWithKit.stream().mapToInt( Id::getId ).boxed().collect( Collectors.toList() ), userId, PermissionKitUpdateEvent.EventType.DELETE ) );
    }

    @Override
    public int checkRoleContainsKit( int id )
        throws BGException, BGMessageException
    {
        // Returns the number of roles using the kit, so 0 means it can be removed without touching
        // any role.
        return getRolesContainsKit( id ).size();
    }

    private List<Integer> getRolesIdsContainsKit( int id )
        throws BGException
    {
        return getRolesContainsKit( id ).stream().mapToInt( Id::getId ).boxed().collect( Collectors.toList() );
    }

    private List<Role> getRolesContainsKit( int id )
        throws BGException
    {
        // Loads every role on each call and skips roles whose kit list is null. A role matches
        // when any of its kits has this id, so a duplicate kit entry still counts the role once.
        return getRoles().stream().filter( r -> r.getPermissionKits() != null && !r.getPermissionKits().stream().filter( t -> t.getId() == id ).collect( Collectors.toList() ).isEmpty() ).collect( Collectors.toList() );
    }

//-----------------------------------------------------------------------------------------------------------
    @Override
    public SearchResult<UnregRequestRecord> searchUnregRequestRecordList( Page page )
        throws BGException, BGMessageException
    {
        // The DAO gets its own connection for this call, and try-with-resources closes it even
        // when the search throws.
        try( UserRecordLogDao userRecordLogDao = new UserRecordLogDao( getConnection() ) )
        {
            // Modules are keyed by their id as a decimal string and plugins by "p" plus their id,
            // so module 3 and plugin 3 become "3" and "p3" and cannot collide.
            Map<String, String> componentMap = new HashMap<>();
            ModuleService moduleService = context.getService( ModuleService.class, 0 );
            moduleService.moduleList().forEach( a -> componentMap.put( String.valueOf( a.getId() ), a.getName() ) );
            moduleService.installedPluginList().forEach( a -> componentMap.put( "p" + a.getId(), a.getGuiTitle() ) );

            SearchResult<UnregRequestRecord> searchResult = new SearchResult<>( page );
            userRecordLogDao.searchUnregRequestRecordList( searchResult );
            // установим для каждой записи название модуля
            searchResult.getList().forEach( a -> {
                // Module id "0" is labelled "kernel" without a map lookup; ids missing from the
                // map are shown as "?".
                if( "0".equals( a.getModuleId() ) )
                    a.setModuleName( "kernel" );
                else
                    a.setModuleName( componentMap.getOrDefault( a.getModuleId(), "?" ) );
            } );
            return searchResult;
        }
    }

    @Override
    public void clearUnregRequestRecordList( List<String> ids )
        throws BGException, BGMessageException
    {
        try( UserRecordLogDao userRecordLogDao = new UserRecordLogDao( getConnection() ) )
        {
            if( ids != null && !ids.isEmpty() )
            {
                // The ids are split by prefix into two separate clear calls. For ["action_4",
                // "service_9", "x"], only "action_4" goes to the action clear and only "service_9"
                // to the service clear, while "x" is dropped. A null or empty list clears every
                // record instead.
                userRecordLogDao.clearUnregRequestActionRecord( ids.stream().filter( a -> a.startsWith( "action_" ) ).toList() );
                userRecordLogDao.clearUnregRequestServiceRecord( ids.stream().filter( a -> a.startsWith( "service_" ) ).toList() );
            }
            else
            {
                userRecordLogDao.clearUnregRequestRecordList();
            }
        }
    }

    @Override
    public void recheckUnregRequestRecordList()
        throws BGException, BGMessageException
    {
        try( UserRecordLogDao userRecordLogDao = new UserRecordLogDao( getConnection() ) )
        {
            // No Page is passed here, unlike in searchUnregRequestRecordList.
            SearchResult<UnregRequestRecord> searchResult = new SearchResult<>();
            userRecordLogDao.searchUnregRequestRecordList( searchResult );
            searchResult.getList().forEach( a -> {
                ModuleAction moduleAction = null;
                try
                {
                    // Each stored request is resolved again against the currently known actions,
                    // and a record is deleted once a matching action is found. Failures are caught
                    // and logged per record, so one bad entry does not stop the rest; the lambda
                    // also cannot throw checked exceptions out of forEach.
                    moduleAction = FindAction.find( new String[]{ a.getModuleId() }, a.getService(), a.getOperation(), null );
                    if( moduleAction != null ) // запрос теперь не приходит в неизвестные
                    {
                        userRecordLogDao.deleteUnregRequestRecord( a );
                    }
                }
                catch( Exception e )
                {
                    getLogger().error( e );
                }
            } );
        }
    }
//-----------------------------------------------------------------------------------------------------------

    @Override
    public SearchResult<RequestRecordLog> searchRequestRecordLogList()
        throws BGException, BGMessageException
    {
        try( RequestRecordLogDao requestRecordLogDao = new RequestRecordLogDao( getConnection() ) )
        {
            SearchResult<RequestRecordLog> searchResult = new SearchResult<>();
            requestRecordLogDao.searchRequestRecordLogList( searchResult );
            // ищем незаконченные записи в списке
            for( RequestRecordLog log : searchResult.getList() )
            {
                // Reconciles each stored log with the cache. A log with no cache entry for its
                // user and no end time is put back into the cache as in progress. A log whose id
                // matches the cached entry takes the cached action list, which holds the actions
                // recorded so far. If a user has two unfinished logs, the first one cached wins
                // and the second is left as loaded.
                RequestRecordLog cacheLog = UserActionRecorderCache.getInstance().getInProgress().get( log.getUserId() );
                if( cacheLog == null ) // записи в списке для пользователя не оказалось - какая-то оборванная
                {
                    if( log.getEndRecordingTime() == null ) // вдруг завершенную пометили как оборванную
                    {
                        UserActionRecorderCache.getInstance().getInProgress().put( log.getUserId(), log );
                    }
                }
                else
                {
                    if( cacheLog.getId() == log.getId() ) // это запись из кеша, вставляем в нее действия
                    {
                        log.setActions( cacheLog.getActions() );
                    }
                }
            }
            return searchResult;
        }
    }

    @Override
    public void deleteRequestRecordLog( RequestRecordLog log )
        throws BGException, BGMessageException
    {
        // The cache entry is removed before the database delete when this record is the active
        // recording. This stops that recording even if the delete then fails.
        UserActionRecorderCache.getInstance().getInProgress().values().removeIf( r -> r.getId() == log.getId() );

        // The database row is deleted by id alone, whatever else the passed log holds.
        try( RequestRecordLogDao requestRecordLogDao = new RequestRecordLogDao( getConnection() ) )
        {
            requestRecordLogDao.delete( log.getId() );
        }
    }

    @Override
    public void startRecordingActions( int user, String title )
        throws BGException, BGMessageException
    {
        RequestRecordLog userActionsRecording = UserActionRecorderCache.getInstance().getInProgress().get( user );
        // A user can have only one recording at a time, so a second start throws BGException.
        if( userActionsRecording != null )
        {
            throw new BGException( "Для пользователя ID=" + user + " уже ведётся запись действий!" );
        }
        userActionsRecording = new RequestRecordLog();
        userActionsRecording.setTitle( title );
        userActionsRecording.setStartRecordingTime( new Date() );
        userActionsRecording.setUserId( user );

        // The row is written before the entry is cached, so if the DAO update throws, nothing is
        // cached and the user is not left marked as recording.
        try( RequestRecordLogDao requestRecordLogDao = new RequestRecordLogDao( getConnection() ) )
        {
            // добавим запись начала записи в базу
            requestRecordLogDao.update( userActionsRecording );
        }

        // кешируем
        UserActionRecorderCache.getInstance().getInProgress().put( user, userActionsRecording );
    }

    @Override
    public RequestRecordLog stopRecordingActions( int user )
        throws BGException, BGMessageException
    {
        UserActionRecorderCache recorderCache = UserActionRecorderCache.getInstance();
        RequestRecordLog userActionsRecording = recorderCache.getInProgress().get( user );
        // Stopping a user who has no active recording is an error rather than a no-op.
        if( userActionsRecording == null )
        {
            throw new BGException( "Для пользователя ID=" + user + " не ведётся запись действий" );
        }

        // The record returned by the cache's stopRecording is the one that is saved and returned,
        // not the one looked up above.
        RequestRecordLog stoppedRecord = recorderCache.stopRecording( user );

        try( RequestRecordLogDao requestRecordLogDao = new RequestRecordLogDao( getConnection() ) )
        {
            requestRecordLogDao.update( stoppedRecord );
        }

        return stoppedRecord;
    }

    @Override
    public void updateRequestLog( RequestRecordLog requestRecordLog )
        throws BGException, BGMessageException
    {
        // A cached entry matches only when both the user and the record id agree. Editing an
        // older, finished log of a user who is recording something else leaves the active
        // recording untouched.
        RequestRecordLog fromCache = UserActionRecorderCache.getInstance().getInProgress().get( requestRecordLog.getUserId() );
        // While this record is the active recording, the cached actions are replaced so that later
        // database listings show the edited list.
        if( fromCache != null && fromCache.getId() == requestRecordLog.getId() )
        {
            fromCache.setActions( requestRecordLog.getActions() );
        }

        try( RequestRecordLogDao requestRecordLogDao = new RequestRecordLogDao( getConnection() ) )
        {
            requestRecordLogDao.update( requestRecordLog );
        }
    }

    @Override
    public List<ActionExpressionData> actionExpressionDataList( String componentId, List<Integer> moduleActionIds )
        throws BGException, BGMessageException
    {
        try( ActionExpressionDataDao dataDao = new ActionExpressionDataDao( getConnection() ) )
        {
            // Both filters are passed to the DAO unchanged.
            return dataDao.list( componentId, moduleActionIds );
        }
    }

    @Override
    public ActionExpressionData actionExpressionDataGet( int id )
        throws BGException, BGMessageException
    {
        try( ActionExpressionDataDao actionExpressionDataDao = new ActionExpressionDataDao( getConnection() ) )
        {
            return actionExpressionDataDao.get( id );
        }
    }

    @Override
    public void actionExpressionDataUpdate( ActionExpressionData actionExpressionData )
        throws BGException, BGMessageException
    {
        try( ActionExpressionDataDao actionExpressionDataDao = new ActionExpressionDataDao( getConnection() ) )
        {
            actionExpressionDataDao.update( actionExpressionData );
            // This event uses the two-argument constructor with kit id 0 and no role list, unlike
            // the kit-level events above. It is sent only if the DAO update did not throw.
            EventProcessor.getInstance().request( new PermissionKitUpdateEvent( 0, PermissionKitUpdateEvent.EventType.UPDATE ) );
        }
    }

    @Override
    public void actionExpressionDataDelete( int id )
        throws BGException, BGMessageException
    {
        try( ActionExpressionDataDao actionExpressionDataDao = new ActionExpressionDataDao( getConnection() ) )
        {
            actionExpressionDataDao.delete( id );
            // The event is sent only after the delete succeeds, and it uses the same id-0 form as
            // the update.
            EventProcessor.getInstance().request( new PermissionKitUpdateEvent( 0, PermissionKitUpdateEvent.EventType.DELETE ) );
        }
    }

    @Override
    public ActionData actionDataRoot( String componentId )
        throws BGException, BGMessageException
    {
        // Delegates to a static helper and opens no connection or DAO here.
        return BGSActionUtils.getActionDataRoot( componentId );
    }
}
