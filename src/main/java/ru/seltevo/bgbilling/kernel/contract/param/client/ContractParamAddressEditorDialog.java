/*
 * A dialog that edits an address, built from a house in the address directory plus free-text
 * fields, and saves it according to the entity type. City, street and house are three cascading
 * combo boxes: choosing a city refills the streets, choosing a street refills the houses, and
 * choosing a house fetches the address formats from the server again. The listen flag is cleared
 * while any list is being filled, so selecting items from code never restarts the cascade. On
 * open, the current value is taken from data or fetched from the server, the fields are filled and
 * setSelectedHouse rebuilds the lists. doApply builds an EntityAttrAddress with getAddress and
 * either sends it or stores it in data.
 */
package ru.seltevo.bgbilling.kernel.contract.param.client;

import seltevo.billing.module.common.IntTextField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.bushe.swing.event.EventBus;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.event.UpdateContractTreeEvent;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.bgbilling.kernel.contract.object.common.service.ContractObjectService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.oss.kernel.directories.address.common.bean.City;
import ru.seltevo.oss.kernel.directories.address.common.bean.House;
import ru.seltevo.oss.kernel.directories.address.common.bean.Street;
import ru.seltevo.oss.kernel.directories.address.common.service.AddressService;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrAddress;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntityType;

/**
 * Editor of an address parameter: the house (city, street and house of the address directory; a
 * new house is added with {@link AddressHouseAddNewDialog}), flat, room, entrance, floor, comment
 * and the format the address is written in. A contract's or an object's parameter is saved; the
 * value of an entity attribute or of a contract being created is left in the data.
 */
public class ContractParamAddressEditorDialog
    extends BGEditorDialog<ContractParamEditorData>
{
    /**
     * The placeholder is always the first item of each directory list. Its id 0 is what selectedId
     * returns when nothing is chosen, and doApply refuses a house id of 0 or less.
     */
    private static final IdTitle NOT_SELECTED = new IdTitle( 0, "=== не выбран ===" );

    private final BGUComboBox<IdTitle> city = new BGUComboBox<>();

    private final BGUComboBox<IdTitle> street = new BGUComboBox<>();

    private final BGUComboBox<IdTitle> house = new BGUComboBox<>();

    private final BGUComboBox<KeyValue> format = new BGUComboBox<>();

    private final JTextField flat = new JTextField( 5 );

    private final JTextField room = new JTextField( 5 );

    /**
     * pod and floor accept only integers, and getAddress casts the result of their getValue to
     * int.
     */
    private final IntTextField pod = new IntTextField( 3 );

    private final IntTextField floor = new IntTextField( 3 );

    private final JTextField comment = new JTextField( 30 );

    /** false while the lists are being filled, so that filling them doesn't refill the next */
    private boolean listen = true;

    public ContractParamAddressEditorDialog( String title, ContractParamEditorData data )
    {
        super( title, data );
    }

    @Override
    public void doDialogPanel()
    {
        JButton newHouse = new JButton( "Новый дом" );
        newHouse.addActionListener( e -> new AddressHouseAddNewDialog( "Новый дом", this, data.clientContext ).open() );

        // y counts the grid rows; the button sits alone in column 1 of row 3, under the house
        // list.
        int y = 0;
        addRow( y++, "Город", city );
        addRow( y++, "Улица", street );
        addRow( y++, "Дом", house );
        panel.add( newHouse, new GridBagConstraints( 1, y++, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 2, 5, 2, 5 ), 0, 0 ) );
        JPanel flatPanel = new JPanel( new GridBagLayout() );
        flatPanel.add( new JLabel( "Квартира" ), new GridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 5 ), 0, 0 ) );
        flatPanel.add( flat, new GridBagConstraints( 1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 10 ), 0, 0 ) );
        flatPanel.add( new JLabel( "Комната" ), new GridBagConstraints( 2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 5 ), 0, 0 ) );
        flatPanel.add( room, new GridBagConstraints( 3, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 10 ), 0, 0 ) );
        flatPanel.add( new JLabel( "Подъезд" ), new GridBagConstraints( 4, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 5 ), 0, 0 ) );
        flatPanel.add( pod, new GridBagConstraints( 5, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 10 ), 0, 0 ) );
        flatPanel.add( new JLabel( "Этаж" ), new GridBagConstraints( 6, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 5 ), 0, 0 ) );
        flatPanel.add( floor, new GridBagConstraints( 7, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        // The flat row spans both columns and keeps its preferred width.
        panel.add( flatPanel, new GridBagConstraints( 0, y++, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 2, 5 ), 0, 0 ) );
        addRow( y++, "Комментарий", comment );
        addRow( y++, "Формат", format );

        // The listeners are added after the layout but before the value is loaded. Loading goes
        // through setItems and fillFormats, which clear listen, so it does not trigger the
        // listeners.
        city.addActionListener( e -> {
            if( listen )
            {
                // A city change resets the street to none, and fillStreets then also empties the
                // house list.
                fillStreets( selectedId( city ), 0 );
            }
        } );
        street.addActionListener( e -> {
            if( listen )
            {
                fillHouses( selectedId( street ), 0 );
            }
        } );
        house.addActionListener( e -> {
            if( listen )
            {
                // Passing null keeps the currently selected format if the new house still offers
                // its key.
                fillFormats( null );
            }
        } );

        try
        {
            EntityAttrAddress value = (EntityAttrAddress)data.value;
            // A value passed in data takes priority. Only when it is missing is the stored
            // parameter fetched, and any other entity type leaves the value null.
            if( value == null && data.entityType != null )
            {
                switch( data.entityType )
                {
                    case CONTRACT_PARAMETER:
                        value = (EntityAttrAddress)data.clientContext.getWebService( ContractService.class, 0 )
                            .contractParameterGet( data.contractId, data.parameterId );
                        break;
                    case OBJECT_PARAMETER:
                        value = (EntityAttrAddress)data.clientContext.getWebService( ContractObjectService.class )
                            .objectParameterGet( data.contractId, data.objectId, data.parameterId );
                        break;
                    default:
                }
            }
            if( value != null )
            {
                flat.setText( Utils.maskNull( value.getFlat() ) );
                room.setText( Utils.maskNull( value.getRoom() ) );
                // pod and floor are written as numbers, so an address without them shows 0.
                pod.setText( String.valueOf( value.getPod() ) );
                floor.setText( String.valueOf( value.getFloor() ) );
                comment.setText( Utils.maskNull( value.getComment() ) );
            }
            // With no value, house id 0 leaves every list on the placeholder and the format list
            // empty.
            setSelectedHouse( value != null ? value.getHouseId() : 0 );
            // setSelectedHouse already filled the formats with null. This second pass selects the
            // saved key, so a stored format stays chosen instead of the first one offered.
            fillFormats( value != null ? value.getFormatKey() : null );
        }
        catch( Exception ex )
        {
            // A failure anywhere in loading is shown to the user; fields set before the failure
            // keep their values.
            ClientUtils.showErrorMessageDialog( ex );
        }
    }

    private void addRow( int y, String title, java.awt.Component component )
    {
        // Labels sit in column 0 at their preferred size, and the component in column 1 takes the
        // extra width.
        panel.add( new JLabel( title ), new GridBagConstraints( 0, y, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 2, 5, 2, 5 ), 0, 0 ) );
        panel.add( component, new GridBagConstraints( 1, y, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 2, 0, 2, 5 ), 0, 0 ) );
    }

    /**
     * Selects the house (and its city and street) in the lists; 0 leaves nothing selected.
     */
    public void setSelectedHouse( int houseId )
    {
        try
        {
            // The house is fetched only for a positive id, and a house without a city or a street
            // gives 0 for that level.
            House selected = houseId > 0 ? data.clientContext.getWebService( AddressService.class, 0 ).houseGet( houseId ) : null;
            int cityId = selected != null && selected.getCity() != null ? selected.getCity().getId() : 0;
            int streetId = selected != null && selected.getStreet() != null ? selected.getStreet().getId() : 0;

            List<IdTitle> cities = new ArrayList<>();
            cities.add( NOT_SELECTED );
            data.clientContext.getDirectory( City.class, 0 ).list().forEach( c -> cities.add( c.toIdTitle() ) );
            // Selecting cityId in the list works for 0 as well, because the placeholder has id 0.
            setItems( city, cities, cityId );
            // The order matters: streets are filled for the city before houses are filled for the
            // street, and the formats come last, once a house can be selected.
            fillStreets( cityId, streetId );
            fillHouses( streetId, houseId );
            fillFormats( null );
        }
        catch( Exception ex )
        {
            ClientUtils.showErrorMessageDialog( ex );
        }
    }

    private void fillStreets( int cityId, int streetId )
    {
        try
        {
            List<IdTitle> streets = new ArrayList<>();
            streets.add( NOT_SELECTED );
            // The whole street directory is read and filtered here by city. A cityId of 0 matches
            // nothing, which leaves only the placeholder.
            for( Street s : data.clientContext.getDirectory( Street.class, 0 ).list() )
            {
                if( cityId > 0 && s.getCity() != null && s.getCity().getId() == cityId )
                {
                    streets.add( s.toIdTitle() );
                }
            }
            setItems( street, streets, streetId );
            // When no street is to be selected, the house list is reset so that houses of the
            // previous street do not remain; otherwise the caller fills the houses.
            if( streetId == 0 )
            {
                fillHouses( 0, 0 );
            }
        }
        catch( Exception ex )
        {
            ClientUtils.showErrorMessageDialog( ex );
        }
    }

    private void fillHouses( int streetId, int houseId )
    {
        try
        {
            List<IdTitle> houses = new ArrayList<>();
            houses.add( NOT_SELECTED );
            // With no street, the server is not asked and only the placeholder is offered.
            if( streetId > 0 )
            {
                for( House h : data.clientContext.getWebService( AddressService.class, 0 ).houseList( 0, 0, streetId, 0, -1, null, null ) )
                {
                    // Houses are listed by getHouseFrac alone, and their id is kept for selection.
                    houses.add( new IdTitle( h.getId(), h.getHouseFrac() ) );
                }
            }
            setItems( house, houses, houseId );
        }
        catch( Exception ex )
        {
            ClientUtils.showErrorMessageDialog( ex );
        }
    }

    /**
     * The ways the address of the house selected can be written; key selects one (else the one
     * selected stays, else the first).
     */
    private void fillFormats( String key )
    {
        try
        {
            KeyValue current = format.getSelectedItem();
            // The key to select is read before removeAllItems, because removing the items drops
            // the current selection.
            String selectKey = key != null ? key : current != null ? current.getKey() : null;
            listen = false;
            format.removeAllItems();
            // Without a house the format list stays empty, so getAddress falls back to key "0" and
            // a null title.
            if( selectedId( house ) > 0 )
            {
                // getAddress runs after the list has been emptied, so the address sent to the
                // server carries format key "0" and no title.
                for( KeyValue item : data.clientContext.getWebService( AddressService.class, 0 ).addressFormat( getAddress(), data.entityType ) )
                {
                    format.addItem( item );
                    if( item.getKey().equals( selectKey ) )
                    {
                        format.setSelectedItem( item );
                    }
                }
            }
        }
        catch( Exception ex )
        {
            ClientUtils.showErrorMessageDialog( ex );
        }
        finally
        {
            listen = true;
        }
    }

    private void setItems( BGUComboBox<IdTitle> box, List<IdTitle> items, int selectedId )
    {
        // listen is off while the list is rebuilt, because removing, adding and selecting items
        // can fire the action listeners that would refill the next list. finally restores it even
        // if adding an item throws.
        listen = false;
        try
        {
            box.removeAllItems();
            for( IdTitle item : items )
            {
                box.addItem( item );
                if( item.getId() == selectedId )
                {
                    box.setSelectedItem( item );
                }
            }
        }
        finally
        {
            listen = true;
        }
    }

    private static int selectedId( BGUComboBox<IdTitle> box )
    {
        Object item = box.getSelectedItem();
        // A null selection, or any selection that is not an IdTitle, counts as 0, the same as the
        // placeholder.
        return item instanceof IdTitle ? ( (IdTitle)item ).getId() : 0;
    }

    private EntityAttrAddress getAddress()
    {
        // An object parameter is keyed by the object id; any other type, a null type included, is
        // keyed by the contract id.
        int entityId = data.entityType == EntityType.OBJECT_PARAMETER ? data.objectId : data.contractId;
        KeyValue formatItem = format.getSelectedItem();
        return EntityAttrAddress.builder( entityId, data.parameterId )
            .setHouseId( selectedId( house ) )
            .setFlat( flat.getText().trim() )
            .setRoom( room.getText().trim() )
            .setPod( (int)pod.getValue() )
            .setFloor( (int)floor.getValue() )
            .setComment( comment.getText().trim() )
            .setFormatKey( formatItem != null ? formatItem.getKey() : "0" )
            .setTitle( formatItem != null ? formatItem.getValue() : null )
            .build();
    }

    @Override
    public boolean doApply()
        throws Exception
    {
        // A missing house stops the save: the error is shown and false is returned without calling
        // the server.
        if( selectedId( house ) <= 0 )
        {
            ClientUtils.showErrorMessageDialog( "Выберите дом!" );
            return false;
        }

        EntityAttrAddress address = getAddress();
        if( data.entityType == null )
        {
            data.value = address;
            return true;
        }
        switch( data.entityType )
        {
            case CONTRACT_PARAMETER:
                data.clientContext.getWebService( ContractService.class, 0 ).contractParameterAddressUpdate( data.contractId, address );
                // Only a contract parameter update publishes the tree event; an object parameter
                // is saved without it.
                EventBus.publish( new UpdateContractTreeEvent( 0, data.contractId ) );
                break;
            case OBJECT_PARAMETER:
                data.clientContext.getWebService( ContractObjectService.class ).objectParameterAddressUpdate( data.contractId, address );
                break;
            default:
                data.value = address;
        }
        return true;
    }
}
