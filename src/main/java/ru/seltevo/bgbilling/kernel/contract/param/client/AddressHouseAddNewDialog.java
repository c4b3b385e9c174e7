/*
 * A Swing dialog for entering a new house into the address directory and passing its saved id back
 * to the address editor dialog that opened it. doDialogPanel builds a left column of city, street,
 * area and quarter combos and a right column with house, postal index, flat count and comment,
 * then loads the city list. Choosing a city refills the street, area and quarter combos with that
 * city's entries, and choosing a street asks AddressService for a postal index. doApply validates
 * through checkAddress, copies every field into the House bean, and saves it with houseUpdate.
 */
package ru.seltevo.bgbilling.kernel.contract.param.client;

import seltevo.billing.module.common.BGTextArea;
import seltevo.billing.module.common.IntTextField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.oss.kernel.directories.address.common.bean.Area;
import ru.seltevo.oss.kernel.directories.address.common.bean.City;
import ru.seltevo.oss.kernel.directories.address.common.bean.House;
import ru.seltevo.oss.kernel.directories.address.common.bean.Quarter;
import ru.seltevo.oss.kernel.directories.address.common.bean.Street;
import ru.seltevo.oss.kernel.directories.address.common.service.AddressService;

public class AddressHouseAddNewDialog extends BGEditorDialog<House> {
    /**
     * Supplies both the directory lists used to fill the combos and the AddressService used for
     * the index lookup and the save.
     */
    private final ClientContext context;

    private final BGUComboBox<IdTitle> city = new BGUComboBox<>();
    private final BGUComboBox<IdTitle> street = new BGUComboBox<>();
    private final BGUComboBox<IdTitle> area = new BGUComboBox<>();
    private final BGUComboBox<IdTitle> quarter = new BGUComboBox<>();

    private final JTextField house = new JTextField(20);
    private final IntTextField postIndex = new IntTextField();
    private final IntTextField flatAmount = new IntTextField();
    private final BGTextArea comment = new BGTextArea(3, 20);
    /**
     * Receives the id of the saved house so that it can select it; it is used only after a save
     * returns a positive id.
     */
    private final ContractParamAddressEditorDialog addressEditorDialog;

    public AddressHouseAddNewDialog(String title, ContractParamAddressEditorDialog addressEditorDialog,
            ClientContext context) {
        // Starts from an empty House bean held in data. doDialogPanel later reads its city and
        // amount to preset the city combo and the flat count field.
        super(title, new House());
        this.context = context;
        this.addressEditorDialog = addressEditorDialog;
    }

    @Override
    public void doDialogPanel() {
        // Both panels share row 0 with weighty 1, so they fill the dialog's height. The left panel
        // is fixed at 500x200 and the two are separated by 10px insets on their facing sides.
        panel.add(BGSwingUtilites.setDimension(getLeftPanel(),500,200), new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 1,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 10), 0, 0));
        panel.add(getRightPanel(), new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 1,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));

        try {
            List<IdTitle> cityList = new ArrayList<>();
            // Id 0 marks "nothing selected". checkAddress rejects it for city and street, so this
            // entry can be shown without ever being saved.
            cityList.add(new IdTitle(0, "=== не выбран ==="));
            cityList.addAll(context.getDirectory(City.class, 0).list().stream().map(IdTitle::toIdTitle).toList());

            city.setData(cityList);
            // The listener is added before the initial selection below. If the combo fires on
            // selection, that selection fills the dependent combos.
            city.addActionListener(e -> setAddressToEditor());
            // Selects the city whose id matches data's city. If data has no city or nothing
            // matches, it falls back to the placeholder at index 0.
            city.setSelectedItem(cityList.stream()
                    .filter(item -> data.getCity() != null && item.getId() == data.getCity().getId()).findFirst()
                    .orElse(cityList.get(0)));
        } catch (Exception ex) {
            ClientUtils.showErrorMessageDialog(ex);
        }

        // Shows the bean's stored flat count as text, for example 0 for a fresh bean that has no
        // amount set.
        flatAmount.setText(String.valueOf(data.getAmount()));
        // Selecting a street triggers the postal index lookup, which overwrites whatever is in the
        // index field.
        street.addActionListener(e -> setIndex());
    }

    private JPanel getLeftPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(new JLabel("Город"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        panel.add(city, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0));
        panel.add(new JLabel("Улица"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        panel.add(street, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0));
        panel.add(new JLabel("Район (опционально)"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        panel.add(area, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0));
        panel.add(new JLabel("Квартал (опционально)"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        panel.add(quarter, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0));
        return panel;
    }

    private JPanel getRightPanel() {
        comment.setOpaque(true);

        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(getSubRightPanel(), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(new JLabel("Комментарий"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        panel.add(new JScrollPane(comment), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 0, 0, 0), 0, 0));
        return panel;
    }

    private JPanel getSubRightPanel() {
        house.setHorizontalAlignment(SwingConstants.CENTER);
        postIndex.setColumns(6);
        postIndex.setHorizontalAlignment(SwingConstants.CENTER);
        flatAmount.setColumns(3);

        JPanel panel = new JPanel(new GridBagLayout());
        // The house field spans both columns in rows 0-1. The postal index takes column 0 and the
        // flat count takes column 1, side by side in rows 2-3.
        panel.add(new JLabel("Дом/Дробь"), new GridBagConstraints(0, 0, 2, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        panel.add(house, new GridBagConstraints(0, 1, 2, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(2, 0, 0, 0), 0, 0));
        panel.add(new JLabel("Почтовый индекс"), new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        panel.add(postIndex, new GridBagConstraints(0, 3, 1, 1, 0.5, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(2, 0, 0, 0), 0, 0));
        panel.add(new JLabel("Количество квартир"), new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 15, 0, 0), 0, 0));
        panel.add(flatAmount, new GridBagConstraints(1, 3, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(2, 10, 0, 0), 0, 0));
        return panel;
    }

    @Override
    public boolean doApply() throws Exception {
        // A failed check returns false before data is changed or the service is called.
        if (!checkAddress()) {
            return false;
        }

        // Splits the typed house text into an Integer number at index 0 and a String fraction at
        // index 1. The casts below depend on that order.
        Object[] houseAndFrac = House.getHouseAndFrac(house.getText());
        data.setCityId(city.getSelectedItem().getId());
        data.setStreetId(street.getSelectedItem().getId());
        // Area and quarter are optional and are not validated, so their placeholder id 0 can be
        // stored as is.
        data.setAreaId(area.getSelectedItem().getId());
        data.setQuarterId(quarter.getSelectedItem().getId());
        data.setHouse((Integer) houseAndFrac[0]);
        data.setFrac((String) houseAndFrac[1]);
        data.setPostIndex(postIndex.getText());
        // checkAddress has already rejected an empty count. Utils.parseInt turns the trimmed text
        // into the stored amount.
        data.setAmount(Utils.parseInt(flatAmount.getText().trim()));
        data.setComment(comment.getText().trim());
        // houseUpdate returns the id of the saved house, which replaces the bean's id.
        data.setId(context.getWebService(AddressService.class, 0).houseUpdate(data));

        // Only a positive id is passed to the address editor dialog for selection.
        if (data.getId() > 0) {
            addressEditorDialog.setSelectedHouse(data.getId());
        }

        return true;
    }

    @Override
    public void doCancel() {
        // Clearing data on cancel leaves no House for callers to read.
        data = null;
    }

    private void setAddressToEditor() {
        // Read once into a final local so all three stream filters compare against the same city.
        final int cityId = city.getSelectedItem().getId();

        try {
            // The same placeholder instance heads all three lists. A city with no streets, areas
            // or quarters leaves only this entry in each combo.
            IdTitle noSelectItem = new IdTitle(0, "=== не выбран ===");
            List<IdTitle> items = new ArrayList<>();
            var streets = context.getDirectory(Street.class, 0).list();
            items.add(noSelectItem);
            // Each directory is listed in full and then filtered by city id in the client. Each
            // list replaces the combo's earlier data.
            items.addAll(streets.stream().filter(item -> item.getCity().getId() == cityId).map(IdTitle::toIdTitle).toList());
            street.setData(items);

            items = new ArrayList<>();
            var areas = context.getDirectory(Area.class, 0).list();
            items.add(noSelectItem);
            items.addAll(areas.stream().filter(item -> item.getCity().getId() == cityId).map(IdTitle::toIdTitle).toList());
            area.setData(items);

            items = new ArrayList<>();
            var quarters = context.getDirectory(Quarter.class, 0).list();
            items.add(noSelectItem);
            items.addAll(quarters.stream().filter(item -> item.getCity().getId() == cityId).map(IdTitle::toIdTitle).toList());
            quarter.setData(items);
        } catch (Exception ex) {
            ClientUtils.showErrorMessageDialog(ex);
        }
    }

    private void setIndex() {
        try {
            // Only an IdTitle selection starts the lookup. The request sends the street id and the
            // current trimmed house text, so choosing the street before typing the house sends an
            // empty house string.
            Object item = street.getSelectedItem();

            if (item instanceof IdTitle) {
                var streetId = item != null ? ((IdTitle) item).getId() : -1;
                postIndex.setText(context.getWebService(AddressService.class, 0).houseIndexGet(streetId, house.getText().trim(),
                        0, null));
            }
        } catch (Exception ex) {
            ClientUtils.showErrorMessageDialog(ex);
        }
    }

    /**
     * Checks run in a fixed order: city, street, house, flat count. The first failure shows its
     * own message and returns false, so at most one message appears per apply.
     */
    public boolean checkAddress(){
        if (city.getSelectedItem().getId() == 0) {
            ClientUtils.showErrorMessageDialog("Не выбран город");
            return false;
        } else if (street.getSelectedItem().getId() == 0) {
            ClientUtils.showErrorMessageDialog("Не выбрана улица");
            return false;
        }else if ("".equals(house.getText().trim())) {
            ClientUtils.showErrorMessageDialog("Не введено обязательное поле: дом");
            return false;
        }else if ("".equals(flatAmount.getText().trim())) {
            ClientUtils.showErrorMessageDialog("Не введено обязательное поле: количество");
            return false;
        }
        return true;
    }
}
