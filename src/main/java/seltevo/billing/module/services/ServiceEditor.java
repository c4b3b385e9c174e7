/*
 * Edits one contract-service record: setData loads it from the server along with the list of
 * services to choose from. The user picks one or more services, a period and a comment, and OK
 * sends one UpdateContractService request per selected service. The embedded
 * ServiceEditorListPanel calls back into setData whenever its "only used" checkbox changes, so the
 * list is rebuilt from the server with the new filter. Hiding the panel fires a "closeEditor"
 * property change, and a successful save also publishes a contract tree update on the EventBus.
 */
package seltevo.billing.module.services;

import seltevo.billing.module.admin.TransferManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.time.LocalDate;
import java.util.List;

import org.bushe.swing.event.EventBus;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.BGControlPanelPeriod;
import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.event.UpdateContractTreeEvent;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.BGButtonPanelRestoreOkCancelHelp;
import ru.seltevo.common.client.BGControlPanelTextArea;

/**
 * Форма редактирования услуги договора
 *
 */

public class ServiceEditor extends BGPanel
{
    private BGControlPanelPeriod bgControlPanelPeriod = new BGControlPanelPeriod();
    private ServiceEditorListPanel listPanel = new ServiceEditorListPanel();
    private BGControlPanelTextArea bGControlPanel_TextArea = new BGControlPanelTextArea();
    private BGButtonPanelRestoreOkCancelHelp bgControlPanelOkCancel = new BGButtonPanelRestoreOkCancelHelp();

    /**
     * Any layout error is only printed, and the editor starts hidden until a caller shows it.
     */
    public ServiceEditor()
    {
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        setVisible( false );
    }

    private void jbInit() throws Exception
    {
        setLayout( new GridBagLayout() );
        setBorder( new BGTitleBorder( "Выбор услуги" ) );
        bGControlPanel_TextArea.setTitle( " Комментарий " );
        bGControlPanel_TextArea.getJTextArea().setColumns( 50 );
        bGControlPanel_TextArea.getJTextArea().setRows( 5 );
        bgControlPanelPeriod.setTitleBorderName( " Период действия " );

        add( listPanel, new GridBagConstraints( 0, 0, 1, 2, 1.0, 1.0, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets( 5, 10, 0, 0 ), 0, 0 ) );
        add( bgControlPanelPeriod, new GridBagConstraints( 1, 0, 1, 1, 0.3, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL, new Insets( 5, 0, 0, 10 ), 0, 0 ) );
        add( bGControlPanel_TextArea, new GridBagConstraints( 1, 1, 1, 1, 0.3, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets( 0, 0, 0, 10 ), 0, 0 ) );
        add( bgControlPanelOkCancel, new GridBagConstraints( 0, 2, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets( 10, 10, 10, 10 ), 0, 0 ) );

        // The button panel delivers a command string (ok, cancel, reset or help) to the dispatcher
        // below. An action from the list panel means its filter changed, so the data are reloaded
        // with the current checkbox value.
        bgControlPanelOkCancel.addActionListener( e -> bGControlPanel_02_actionPerformed( e ) );
        listPanel.addActionListener( e -> setData() );
    }

    public void setServicesBoxEnable( boolean enable )
    {
        listPanel.setEnabled( enable );
    }

    @Override
    public void setData()
    {
        // Queries the inherited record id with the current "only used" filter. Nothing on the form
        // changes if the reply fails the status check.
        Request request = new Request();
        request.setModule( "contract" );
        request.setAction( "ContractService" );
        request.setAttribute( "id", id );
        request.setModuleId( getModuleId() );
        request.setAttribute( "onlyUsing", listPanel.isShowOnlyUsing() );
        Document doc = TransferManager.getDocument( request );
        if( ClientUtils.checkStatus( doc ) ) {
            Element service = XMLUtils.selectElement( doc, "//service" );
            // A missing sid attribute falls back to "0".
            String sid = XMLUtils.getAttribute( service, "sid", "0" );

            // The start date is preset to today and replaced only when the reply carries date1, so
            // a record without a start date defaults to starting today. A missing date2 clears the
            // end date.
            bgControlPanelPeriod.setLocalDateFrom(LocalDate.now());
            String date1 = XMLUtils.getAttribute( service, "date1", null );
            if( date1 != null ) {
                bgControlPanelPeriod.setDateString1( date1 );
            }
            bgControlPanelPeriod.setDateString2( XMLUtils.getAttribute( service, "date2", "" ) );
            bGControlPanel_TextArea.setText( XMLUtils.getAttribute( service, "comment", "" ) );

            listPanel.buildList( XMLUtils.selectNode( doc, "//tree" ), sid );
        }
    }

    void bGControlPanel_02_actionPerformed( ActionEvent e )
    {
        String actionCommand = e.getActionCommand();

        if( "ok".equals( actionCommand ) ) {
            // An empty start date blocks saving before any request is sent, while the end date may
            // stay empty.
            if( "".equals( bgControlPanelPeriod.getDateString1() ) ) {
                ClientUtils.showErrorMessageDialog( "Укажите начало периода" );
                return;
            }

            // selectedCount counts only requests whose reply passes the status check. With two
            // services selected and one rejected it ends at 1, and the editor still closes.
            int selectedCount = 0;
            List<String> idList = listPanel.getSelectedIdList();

            for( String idService : idList ) {
                Request request = new Request();
                request.setModule( "contract" );
                request.setAction( "UpdateContractService" );
                request.setAttribute( "id", id );
                request.setContractId( getContractId() );
                request.setAttribute( "sid", idService );
                request.setAttribute( "date1", bgControlPanelPeriod.getDateString1() );
                request.setAttribute( "date2", bgControlPanelPeriod.getDateString2() );
                request.setAttribute( "comment", bGControlPanel_TextArea.getText() );

                if( ClientUtils.checkStatus( TransferManager.getDocument( request ) ) ) {
                    selectedCount++;
                }
            }

            // Zero means either that nothing was selected or that every request failed. In both
            // cases the form stays open with the "choose a service" prompt.
            if( selectedCount == 0 ) {
                ClientUtils.showErrorMessageDialog( "Выберите услугу" );
                return;
            }

            // Hiding first fires closeEditor to property listeners. The tree event then carries
            // the module and contract ids so the contract view can reload.
            setVisible( false );
            EventBus.publish(new UpdateContractTreeEvent( getModuleId(), getContractId() ) );
        } else if( "cancel".equals( actionCommand ) ) {
            setVisible( false );
        } else if( "reset".equals( actionCommand
                        ) ) {
            // Reset discards unsaved edits by reloading the record from the server.
            setData();
        } else if( "help".equals( actionCommand ) ) {
            openHelp( ServiceEditor.class.getName() );
        }
    }

    @Override
    public void setVisible(boolean flag) {
        // The old and new values "0" and "1" always differ, so the property change fires on every
        // hide, repeated hides included.
        super.setVisible(flag);
        if(!flag)
            firePropertyChange("closeEditor", "0", "1");
    }


    public void setEditData(
            String serviceId,
            String comment,
            String date
    ) {
        // The service id string is passed unchanged to the list panel, which selects the matching
        // items.
        listPanel.selectByIds(serviceId);

        // The date is expected as two parts joined by a dash, so "A-B" gives start "A" and end
        // "B". A value without a dash yields one part and leaves the period as it was, and any
        // parts after the second are ignored.
        String[] s = date.split("-");
        if (s.length > 1) {
            bgControlPanelPeriod.setDateString1(s[0]);
            bgControlPanelPeriod.setDateString2(s[1]);
        }

        bGControlPanel_TextArea.setText(comment);
    }

}
