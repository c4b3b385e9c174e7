/*
 * Edits one LimitData object in place. init stores the object, fills the services list from the
 * item elements of an XML element, then calls trySetData to copy the object's values into the
 * fields. updateLimitData writes the fields back into the same object, and getLimitData returns
 * it. The services selection is kept in the object as a comma-separated string of ids, converted
 * in both directions. limitData stays null until init, so init must run before trySetData or
 * updateLimitData.
 */
package seltevo.billing.module.services.call;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.w3c.dom.Element;

import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.model.IdTitle;

/**
 * Редактор одного ограничения входа логина (LimitData): тип условия, его параметры, период,
 * услуги (из элемента services с item id/title), временные интервалы и комментарий.
 */
public class LimitEditor
    extends JPanel
{
    /** Типы условий, коды как в LC_LoginServiceCondition. */
    private static final String[] TYPES = { "", "Телефон", "Время", "Время работы", "Деньги", "Телефон ANI" };

    /**
     * Holds five items with ids 1 to 5, so combo index = type id - 1; trySetData and
     * updateLimitData both rely on that offset.
     */
    private final JComboBox<IdTitle> type = new JComboBox<>();
    private final JTextField param1 = new JTextField();
    private final JTextField param2 = new JTextField();
    private final JTextField date1 = new JTextField( 10 );
    private final JTextField date2 = new JTextField( 10 );
    private final JList<IdTitle> services = new JList<>();
    private final JTextField timeCondition = new JTextField();
    private final JTextField comment = new JTextField();

    private LimitData limitData;

    public LimitEditor()
    {
        super( new GridBagLayout() );
        // Starting at 1 skips the empty first entry of TYPES, so no item has id 0.
        for( int i = 1; i < TYPES.length; i++ )
        {
            type.addItem( new IdTitle( i, TYPES[i] ) );
        }
        row( "Тип условия:", type );
        row( "Параметр 1:", param1 );
        row( "Параметр 2:", param2 );
        JPanel dates = new JPanel();
        dates.add( date1 );
        dates.add( new JLabel( " - " ) );
        dates.add( date2 );
        row( "Период:", dates );
        row( "Услуги:", new JScrollPane( services ) );
        row( "Интервалы (ч_дн_дм_мес-...):", timeCondition );
        row( "Комментарий:", comment );
    }

    /**
     * The label column has weight 0 and no fill; the component column has weightx 1 and horizontal
     * fill, so only fields take the extra width.
     */
    private void row( String label, JComponent component )
    {
        add( new JLabel( label ), new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST,
                                                          GridBagConstraints.NONE, new Insets( 2, 5, 2, 5 ), 0, 0 ) );
        add( component, new GridBagConstraints( 1, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.WEST,
                                                GridBagConstraints.HORIZONTAL, new Insets( 2, 0, 2, 5 ), 0, 0 ) );
    }

    /**
     * Начинает правку limitData; servicesElement - услуги, которые можно выбрать.
     */
    public void init( LimitData limitData, Element servicesElement )
    {
        this.limitData = limitData;
        // Without a services element the list stays empty, so trySetData can select nothing and
        // updateLimitData saves an empty services string.
        List<IdTitle> items = new ArrayList<>();
        if( servicesElement != null )
        {
            for( Element item : XMLUtils.selectElements( servicesElement, "item" ) )
            {
                // A missing or non-numeric id attribute makes parseInt throw
                // NumberFormatException, which ends init before the fields are filled.
                items.add( new IdTitle( Integer.parseInt( item.getAttribute( "id" ) ), item.getAttribute( "title" ) ) );
            }
        }
        services.setListData( items.toArray( new IdTitle[0] ) );
        // The list model is filled before this call so that trySetData can match the saved ids
        // against it.
        trySetData();
    }

    /**
     * Показывает значения limitData (сброс несохранённых правок).
     */
    public void trySetData()
    {
        // Clamps the type into the combo range 0..4: type 3 gives index 2 (id 3), type 0 or below
        // gives index 0 (id 1), and type 9 gives min(4, 8) = 4 (id 5). An out-of-range type is
        // therefore shown, and later saved, as the nearest bound.
        type.setSelectedIndex( Math.max( 0, Math.min( TYPES.length - 2, limitData.getType() - 1 ) ) );
        param1.setText( limitData.getParam1() );
        param2.setText( limitData.getParam2() );
        date1.setText( limitData.getDate1() );
        date2.setText( limitData.getDate2() );
        timeCondition.setText( limitData.getTimeCondition() );
        comment.setText( limitData.getComment() );
        // Splits on commas, ignoring surrounding spaces: "2, 5" gives ["2", "5"], which is
        // compared with each item's id as text. A null string selects nothing, and "" yields [""],
        // which matches no id.
        List<String> selected = limitData.getServices() == null ? List.of() : List.of( limitData.getServices().split( "\\s*,\\s*" ) );
        List<Integer> indices = new ArrayList<>();
        for( int i = 0; i < services.getModel().getSize(); i++ )
        {
            if( selected.contains( String.valueOf( services.getModel().getElementAt( i ).getId() ) ) )
            {
                indices.add( i );
            }
        }
        // Replaces the whole selection, so items selected earlier but not in limitData are
        // deselected.
        services.setSelectedIndices( indices.stream().mapToInt( Integer::intValue ).toArray() );
    }

    /**
     * Переносит значения полей в limitData.
     */
    public void updateLimitData()
    {
        // Stores the chosen item's id (1 to 5), not its combo index.
        limitData.setType( ((IdTitle)type.getSelectedItem()).getId() );
        limitData.setParam1( param1.getText() );
        limitData.setParam2( param2.getText() );
        limitData.setDate1( date1.getText() );
        limitData.setDate2( date2.getText() );
        limitData.setTimeCondition( timeCondition.getText() );
        limitData.setComment( comment.getText() );
        // Joins the selected ids in list order with bare commas: items 2 and 5 give "2,5", and no
        // selection gives "".
        StringBuilder ids = new StringBuilder();
        for( IdTitle service : services.getSelectedValuesList() )
        {
            ids.append( ids.length() > 0 ? "," : "" ).append( service.getId() );
        }
        limitData.setServices( ids.toString() );
    }

    public LimitData getLimitData()
    {
        return limitData;
    }
}
