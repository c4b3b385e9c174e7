/*
 * Base extension that supplies rows for an upload: init stores the Connection for subclasses, and
 * getRowList returns a new empty list unless overridden.
 */
package ru.seltevo.bgbilling.kernel.module.common.extension.fias;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.module.common.extension.DefaultClassExtension;

/**
 * Расширение класса для подготовки строк данных для загрузки
 */
public class LocationUploader extends DefaultClassExtension{
	
	protected Connection con = null;
    public LocationUploader(int moduleId) {
        super(moduleId);
     }
    
    public void init(Connection con){
    	this.con = con;
    }
    
    /**
     * Declares BGException so overriding versions can report failures while building rows.
     */
    public List<UploadFileRow> getRowList() throws BGException{
    	return new ArrayList<UploadFileRow>();
    }
}
