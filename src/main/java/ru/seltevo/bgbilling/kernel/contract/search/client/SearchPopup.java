/*
 * Shows a dropdown under a text field listing the contract searches that fit what the user has
 * typed, and hands the chosen one to a caller-supplied callback. The static document listener
 * drives it. On each insert it rebuilds the items through setSearchImplementationItems, which asks
 * ContractSearchService for the searches valid for the current text. It then sizes the popup
 * through setSize and shows it below the field. A mouse click on an item and the Enter key on a
 * selected item both go through one shared action listener into CustomSearch.customSearchImpl.
 */
package ru.seltevo.bgbilling.kernel.contract.search.client;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Optional;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import ru.seltevo.bgbilling.client.BGClient;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.search.common.SearchImplementation;
import ru.seltevo.bgbilling.kernel.contract.search.common.service.ContractSearchService;
import ru.seltevo.common.client.BGComboBoxPopupMenuListener;

public class SearchPopup
    extends JPopupMenu
{
    /**
     * Set to true only by the catch in setSearchImplementationItems and never cleared here, so
     * after one failed request every later rebuild leaves the popup empty.
     */
    private boolean noSelect = false;
    /**
     * Read by the document listener to decide whether to widen the popup to fit the longest item
     * text.
     */
    private boolean autoWidth = false;
    private ContractSearchService contractSearchService;

    /**
     * Shared by every menu item's mouse click and by the Enter key handler, so both paths select
     * in the same way.
     */
    private ActionListener popupItemClickListener;

    public SearchPopup(ClientContext context, CustomSearch customSearch, boolean autoWidth)
    {
        // The service proxy is fetched once per popup and reused for every rebuild of the item
        // list.
        this.contractSearchService = context.getWebService(ContractSearchService.class, 0);

        // Events whose source is not a SearchMenuItem, or whose item carries a null
        // implementation, are ignored; any other event passes the item's implementation to the
        // callback.
        this.popupItemClickListener = e -> {
            if( e.getSource() instanceof SearchPopup.SearchMenuItem) {
                SearchImplementation selectImplementation = ((SearchMenuItem) e.getSource()).implementation;
                if( selectImplementation != null ) {
                    customSearch.customSearchImpl(selectImplementation);
                }
            }
        };

        this.autoWidth = autoWidth;

        setBackground(Color.WHITE);

        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Arrow keys move the selection with wrap-around: with 3 items, Up from index 0 or
                // from no selection (-1) goes to 2, and Down from 2 or from -1 goes to 0.
                int selectedIndex = getSelectionModel().getSelectedIndex();
                int itemsCount = getComponentCount();
                if( e.getKeyCode() == KeyEvent.VK_UP){
                    if(selectedIndex == -1 || selectedIndex == 0) {
                        getSelectionModel().setSelectedIndex(itemsCount - 1);
                    } else {
                        getSelectionModel().setSelectedIndex(--selectedIndex);
                    }

                } else if( e.getKeyCode() == KeyEvent.VK_DOWN){
                    if(selectedIndex == itemsCount - 1 || selectedIndex == -1) {
                        getSelectionModel().setSelectedIndex(0);
                    } else {
                        getSelectionModel().setSelectedIndex(++selectedIndex);
                    }

                } else if( e.getKeyCode() == KeyEvent.VK_ENTER && selectedIndex >= 0 ){
                    // Enter builds an ActionEvent whose source is the selected item, so the shared
                    // click listener can read the item's implementation from getSource().
                    popupItemClickListener.actionPerformed(
                            new ActionEvent(getComponent(selectedIndex), 0,"")
                    );
                }
            }
        });
        
        addPopupMenuListener(new BGComboBoxPopupMenuListener());
    }

    public void setSearchImplementationItems(String inputText) throws BGException
    {
        // Old items are removed before the noSelect check, so a stale list never stays visible,
        // even when no new items are fetched.
        removeAll();
        if( !noSelect ) {
            try {
                // Items are added in the order the service returns them, and each gets the shared
                // click listener.
                contractSearchService
                        .getValidadedSearches(inputText)
                        .forEach(implClazz -> {
                            SearchMenuItem menuItem = new SearchMenuItem(implClazz.getTitle(), implClazz);
                            menuItem.setBackground(Color.WHITE);
                            menuItem.addActionListener(popupItemClickListener);
                            add(menuItem);
                        });
            } catch ( Exception ex){
                // after a failed request no further searches are offered
                noSelect = true;
            }
        }
    }

    /**
     * Returns empty when the index is out of range, when the component there is not a
     * SearchMenuItem, or when that item's implementation is null.
     */
    public Optional<SearchImplementation> getSearchImplementationByIndex(
            int index
    ) {
        try {
            Component component = getComponent(index);
            if( component instanceof SearchMenuItem ) {
                return Optional.ofNullable( ((SearchMenuItem) component).getImplementation() );
            }
        } catch ( IndexOutOfBoundsException ignored) {

        }
        return Optional.empty();
    }

    /**
     * Stores the size as the minimum and preferred size; the document listener calls this just
     * before show so the popup opens at that size.
     */
    @Override
    public void setSize(Dimension sizeSearchPopup) {
        setMinimumSize(sizeSearchPopup);
        setPreferredSize(sizeSearchPopup);
        setPreferredSize(sizeSearchPopup);
    }

    /**
     * Menu item that keeps the search implementation it stands for, so the click and Enter paths
     * can recover it from the event source.
     */
    public static class SearchMenuItem extends JMenuItem
    {
        private SearchImplementation implementation;
        public SearchMenuItem(String text, SearchImplementation implementation)
        {
            super(text);
            this.implementation = implementation;
        }
        public SearchImplementation getImplementation()
        {
            return implementation;
        }
    }

    /**
     * Callback that receives the search implementation the user picked from the popup.
     */
    public interface CustomSearch
    {
        void customSearchImpl( SearchImplementation implementation );
    }

    /**
     * Convenience overload that passes the field's width as it is at the moment the listener is
     * created.
     */
    public static DocumentListener getDocumentListenerBySearchField(
            Component invoker, JTextField searchTextField, SearchPopup searchPopup
    ) {
        return getDocumentListenerBySearchField(invoker, searchTextField, searchPopup,
                searchTextField.getWidth()
        );
    }

    public static DocumentListener getDocumentListenerBySearchField(
            Component invoker,
            JTextField searchTextField,
            SearchPopup searchPopup,
            int width
    ) {
        // Only insertions rebuild and reshow the popup; removals and attribute changes do nothing.
        return new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                // A popup that is already showing is hidden first, so it is shown again with the
                // new items and size.
                if( searchPopup.isVisible() ){
                    searchPopup.setVisible(false);
                }
                try {
                    searchPopup.setSearchImplementationItems(searchTextField.getText());
                } catch ( BGException ex ){
                    ClientUtils.showErrorMessageDialog(ex);
                }

                // Each item gets a fixed 20 pixels of height, so 4 items give a popup 80 pixels
                // tall.
                int height = 20 * searchPopup.getComponentCount();
                int width = searchTextField.getWidth();

                // With autoWidth, the width becomes the largest of the field width and each item's
                // text width plus 10; for a 150-pixel field and a 180-pixel title it becomes 190.
                if( searchPopup.autoWidth) {
                    Graphics graphics = BGClient.getFrame().getGraphics();
                    for (int i = 0; i < searchPopup.getComponentCount(); i++) {
                        Component component = searchPopup.getComponent(i);
                        if (component instanceof SearchPopup.SearchMenuItem ) {
                            width = Math.max(width,
                                    graphics.getFontMetrics(component.getFont()) // FontMetrics дает ширину текста в пикселях
                                            .stringWidth(
                                                    ((SearchMenuItem)component).getText()
                                            ) + 10
                            );
                        }
                    }
                }

                searchPopup.setSize( new Dimension( width, height) );

                // The field's x and y are relative to its parent, so the popup lines up just below
                // the field when the invoker is that parent.
                searchPopup.show(
                        invoker,
                        searchTextField.getX(),
                        searchTextField.getY() + searchTextField.getHeight()
                );

                // Focus is put back on the field after the popup opens, so typing continues in the
                // field.
                searchTextField.requestFocus();

            }

            @Override
            public void removeUpdate(DocumentEvent e) { }

            @Override
            public void changedUpdate(DocumentEvent e) { }
        };
    }

    public ContractSearchService getContractSearchService() {
        return contractSearchService;
    }
}
