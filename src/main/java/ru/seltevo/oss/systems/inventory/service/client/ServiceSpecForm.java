/*
 * Edits one service spec inside the editor that ServiceSpecPanel builds. New and Edit load a spec
 * into the fields and into currentRef, either a fresh one or one fetched by the id of the selected
 * tree row. They then pass the same action name to each nested panel and open the form. Ok copies
 * the fields back, lets the nested panels veto, saves through serviceSpecUpdate, refreshes the
 * tree and selects the saved row. Delete, cut and paste act on the tree selection held by
 * ServiceSpecPanel.
 */
package ru.seltevo.oss.systems.inventory.service.client;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import ru.seltevo.bgbilling.client.common.BGControlPanelPeriod;
import ru.seltevo.bgbilling.client.common.BGSplitPane;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.oss.kernel.entity.client.EntityAttributesForm;
import ru.seltevo.oss.systems.inventory.service.common.bean.ServiceSpec;

/**
 * Форма редактирования спецификации услуги.
 */
public class ServiceSpecForm extends BGUPanel {

	/**
	 * Owner panel that supplies the tree model with its selection, the server service, the entity
	 * spec id and the refresh action; every action below goes through it.
	 */
	private final ServiceSpecPanel serviceSpecPanel;
	
    protected JTabbedPane pane;
    // панели на вкладках
    protected List<BGUPanel> panels = new ArrayList<BGUPanel>(5);
    
    // панели на вкладках отображающие связи
    protected List<BGUPanel> linkPanels = new ArrayList<BGUPanel>(5);

    // текущая спецификация услуглы
    protected AtomicReference<ServiceSpec> currentRef = new AtomicReference<>();

    // название
    private BGTextField title = new BGTextField();
    
    // identifier
    private BGTextField identifier = new BGTextField();
    
    // период действия
    private BGControlPanelPeriod period = new BGControlPanelPeriod();
    
    // комментарий
    private JTextArea comment = new JTextArea();
    
    // описание
    private JTextArea description = new JTextArea();

	public ServiceSpecForm(ServiceSpecPanel productSpecPanel, ClientContext context) {
		super(new BorderLayout(), context);
		this.serviceSpecPanel = productSpecPanel;
        setName("ServiceSpecForm");
	}
    
    @Override
    protected void jbInit() throws Exception {
        BGSwingUtilites.wrapBorder(this, "Редактор сервиса");
        
        pane = new JTabbedPane();
        add(pane, BorderLayout.CENTER);

        BGSplitPane splitPane = new BGSplitPane();
        
        JPanel leftPanel = new JPanel(new GridBagLayout());
        BGSwingUtilites.wrapEmptyBorder(leftPanel);

        leftPanel.add(new JLabel("Название:"), new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
        leftPanel.add(title, new GridBagConstraints(0, 1, 3, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(3, 0, 0, 0), 0, 0));
        
        leftPanel.add(new JLabel("Идентификатор:"), new GridBagConstraints(0, 2, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(5, 0, 0, 5), 0, 0));
        leftPanel.add(identifier, new GridBagConstraints(0, 3, 3, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(3, 0, 0, 0), 0, 0));
        
        leftPanel.add(period, new GridBagConstraints(0, 5, 3, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(3, 0, 0, 0), 0, 0));
        
        // The glue in row 6 takes all spare height (weighty 1.0), which keeps the fields at the
        // top; row 4 holds nothing.
        leftPanel.add(Box.createVerticalGlue(), new GridBagConstraints(0, 6, 3, 1, 0.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(3, 0, 0, 0), 0, 0));
        
        splitPane.setLeftComponent(leftPanel);
        
        JPanel rightPanel = new JPanel(new GridBagLayout());
        BGSwingUtilites.wrapEmptyBorder(rightPanel);
        
        rightPanel.add(new JLabel("Комментарий:"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        
        // Comment and description each have weighty 0.5, so they split the free height equally.
        rightPanel.add(new JScrollPane(comment), new GridBagConstraints(0, 1, 1, 1, 1.0, 0.5, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(3, 0, 0, 0), 0, 0));
        
        rightPanel.add(new JLabel("Описание:"), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        
        rightPanel.add(new JScrollPane(description), new GridBagConstraints(0, 3, 1, 1, 1.0, 0.5, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(3, 0, 0, 0), 0, 0));
        
        splitPane.setRightComponent(rightPanel);
        
        JPanel paramsPanel = new JPanel(new BorderLayout());
        paramsPanel.add(splitPane, BorderLayout.CENTER);
        pane.addTab("Параметры", paramsPanel);
        
        // форма редактора дополнительных атрибутов 
        EntityAttributesForm entityAttributesForm = new EntityAttributesForm((AtomicReference) currentRef, getContext());
        panels.add(entityAttributesForm);
        pane.addTab("Атрибуты", entityAttributesForm);
    }
    
    @Override
    protected void initActions() {
        new BGActionNew(e -> {
            ServiceSpec current = new ServiceSpec();

            // The spec keeps -1 until ok writes back the id returned by serviceSpecUpdate.
            current.setId(-1);
            
            current.setEntitySpecId(serviceSpecPanel.getEntitySpecId());
            current.setEntityAttributes(new HashMap<>());

            // установка выбранной строки в качестве родителя
            ServiceSpec parent = serviceSpecPanel.getServiceSpecTreeTableModel().getSelectedRow();
            // With no selected row the parent id is left unset.
            if(parent != null) {
            	current.setParentId(parent.getId());
            }
            
            // очищаем данные
            title.setText("");
            identifier.setText("");
            period.setDateCalendar1(null);
            period.setDateCalendar2(null);
            comment.setText("");
            description.setText("");
            
            // Set before the loops below because the nested panels share this reference.
            currentRef.set(current);
            
            // передаем вложенным формам текущую услугу 
            for (BGUPanel panel : panels) {
                panel.performAction("new");
            }

            // передаем вложенным формам текущую услугу 
            for (BGUPanel panel : linkPanels) {
                panel.performAction("new");
            }
            
            // открываем форму редактора
            performActionOpen();
        });
        
        new BGActionEdit(e -> {
        	// The root row is a synthetic tree node, not a stored spec, so editing it is ignored;
        	// a null selection is ignored as well.
        	if(serviceSpecPanel.getServiceSpecTreeTableModel().getSelectedRow() != null
        			&& serviceSpecPanel.getServiceSpecTreeTableModel().getSelectedRow() != serviceSpecPanel.getServiceSpecTreeTableModel().getRoot()) {
        		// запрашиваем данные сервиса
                ServiceSpec current = serviceSpecPanel.getServiceSpecTreeTableModel().getSelectedRow();
                // The tree row supplies only the id; the full spec is fetched again from the
                // server.
                current = serviceSpecPanel.getServiceService().serviceSpecGet(current.getId());
    
                if(current != null) {
                	// устанавливаем значения в поля
                    title.setText(current.getTitle());
                    identifier.setText(current.getIdentifier());
                    period.setDateFrom(current.getDateFrom());
                    period.setDateTo(current.getDateTo());
                    comment.setText(current.getComment());
                    description.setText(current.getDescription());
                    
                    // The entity spec id comes from the owner panel, not from the fetched spec.
                    current.setEntitySpecId(serviceSpecPanel.getEntitySpecId());
                }
                
                currentRef.set(current);
    
                // передаем вложенной форме текущую услугу 
                for (BGUPanel panel : panels) {
                    panel.performAction("edit");
                }
                
                // передаем вложенным формам текущую услугу 
                for (BGUPanel panel : linkPanels) {
                    panel.performAction("edit");
                }
                
                // открываем форму редактора
                performActionOpen();
            }
        });
        
        new BGActionDelete(e -> {
        	if(!isEnabled()) {
        		ClientUtils.showErrorMessageDialog("Операция недоступна");
        		return;
        	}
        	
        	ServiceSpec selected = serviceSpecPanel.getServiceSpecTreeTableModel().getSelectedRow();
        	if(selected == null || selected == serviceSpecPanel.getServiceSpecTreeTableModel().getRoot()) {
        		ClientUtils.showMessageDialog("Сервис не выбран");
        		return;
        	}
        	// Any non-null children list blocks deletion, so a subtree has to be removed leaves
        	// first.
        	if(selected.getChildren() != null) {
        		ClientUtils.showMessageDialog("Сначала удалите дочерние сервисы");
        		return;
        	}
        	        	
        	int option = JOptionPane.showConfirmDialog(
        		    JOptionPane.getRootFrame(),
        		    "Вы действительно хотите удалить этот сервис?",
        		    "Подтверждение удаления",
        		    JOptionPane.YES_NO_OPTION);
        	
        	// Each link panel may cancel; the first false returns before the server delete.
        	if (option == JOptionPane.YES_OPTION) {
        		for(BGUPanel panel : linkPanels) {
        			if(!panel.performAction("delete")) {
        				return;
        			}
        		}
        		
        		serviceSpecPanel.getServiceService().serviceSpecDelete(selected.getId());

        		// устанавливаем родительский объект выбранным
        		serviceSpecPanel.getServiceSpecTreeTableModel().setSelectedRow(selected.getParentId());
        		// обновляем таблицу
        		serviceSpecPanel.performAction("refresh");
        	}
        });
        
        new DefaultAction("ok", "Сохранить сервис") {
        	@Override
        	public void actionPerformedImpl(ActionEvent e) throws Exception {
        		// The spec is whatever New or Edit last stored, so ok relies on one of them having
        		// run.
        		ServiceSpec current = currentRef.get();
        		
        		// The module id is taken from the client context at save time.
        		current.setModuleId(getContext().getModuleId());
        		current.setTitle(title.getText());
        		current.setIdentifier(identifier.getText());
        		current.setDateFrom(period.getDateFrom());
        		current.setDateTo(period.getDateTo());
        		current.setComment(comment.getText());
        		current.setDescription(description.getText());
                
                // передаем вложенной форме текущую услугу 
                for (BGUPanel panel : panels) {
                    // Nested panels run before the save so that any of them can veto it.
                    if(!panel.performAction("ok")) {
                       return;
                    }
                }
                
        		// The returned id is written back, so a new spec with id -1 carries its stored id
        		// for the link panels and the reselection below.
        		int id = serviceSpecPanel.getServiceService().serviceSpecUpdate(current);
        		current.setId(id);
                
                // Link panels run after the save; a false here skips refresh and close although
                // the spec is already stored.
                for (BGUPanel panel : linkPanels) {
                    if(!panel.performAction("ok")) {
                       return;
                    }
                }
        		
        		// обновление таблицы
        		serviceSpecPanel.performAction("refresh");
        		// выделим запись
        		serviceSpecPanel.getServiceSpecTreeTableModel().setSelectedRow(id);
        		
        		// закроем форму редактирования
        		performActionClose();
        	}
		};
		
		// Shared by the two menu actions below: cut fills it with the ids of the selected rows,
		// and paste moves them under one parent and empties it.
		Set<Integer> cutSet = new HashSet<>();
		new MenuAction("ServiceSpec.cut", "Вырезать", ClientUtils.getIcon("cut")) {
			@Override
			public void actionPerformedImpl(ActionEvent e) throws Exception {
				// Each cut replaces earlier ids; a null selection leaves the set empty.
				cutSet.clear();
	        	List<ServiceSpec> selectedRows = serviceSpecPanel.getServiceSpecTreeTableModel().getSelectedRows();
	        	if(selectedRows == null) {
	        		return;
	        	}
				
				for (ServiceSpec d : selectedRows) {
					cutSet.add(d.getId());
				}
			}
		};
		
        new MenuAction("ServiceSpec.paste", "Вставить", ClientUtils.getIcon("paste")) {
            @Override
            public void actionPerformedImpl(ActionEvent e) throws Exception {
                ServiceSpec parent = serviceSpecPanel.getServiceSpecTreeTableModel().getSelectedRow();
                // Nothing happens without a target row or without a prior cut.
                if (parent == null || cutSet.size() <= 0)
                    return;

                // The whole set goes in one call, so every cut spec moves under the same parent.
                serviceSpecPanel.getServiceService().serviceSpecMove(parent.getId(), cutSet);

                // Emptied after the move, so a second paste does nothing.
                cutSet.clear();

                // запускаем обновление данных в дереве
                serviceSpecPanel.performAction("refresh");
            }
        };
	}
}
