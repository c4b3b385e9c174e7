/*
 * Builds a plain-text table in a buffer: a dashed border, a header row, the rows added through
 * addRow, and a closing border appended by toString. Each cell is padded to the width of its
 * column with '|' between cells.
 */
package seltevo.billing.server.util;

public class ConsoleTable {
    int[] widths = null;    
    String[] columns = null;
    
    private StringBuffer table = new StringBuffer();
        
    public ConsoleTable(String[] columns, int[] widths){
        this.widths = widths;
        this.columns = columns;
        // The header is written at construction, so columns and widths must be non-null, and every
        // row added later comes after it.
        addHeader();
    }
            
    private void addHeader(){
        addDevider();
        for(int i=0; i<columns.length; i++){
            addCell(columns[i], i, true);
        }        
        addDevider();        
    }
        
    private void addDevider(){
        table.append("+");
        for(int i=0; i<widths.length; i++){
            for(int k=0; k<widths[i]; k++){
                table.append("-");
            }
            table.append("+");
        }        
        table.append("\n");
    }
    
    /**
     * Centered text gets (width - length) / 2 spaces on the left and the rest on the right. For
     * width 10 and "abc" that is 3 left and 4 right. Non-centered text gets 2 left. Padding never
     * drops below 0, so text longer than the width is written in full and pushes the border out.
     */
    private void addCell(String str, int pos, boolean center){
        if(str == null){
            str = "NULL";
        }
        // A value whose position is beyond the last width is silently dropped.
        if(pos < widths.length){
            int cellWidth = widths[pos]; 
            int offsLeft = 2;
            if(center){
                offsLeft = (cellWidth - str.length()) / 2;
                if(offsLeft < 0){
                    offsLeft = 0;
                }
            }
            int offsRight = cellWidth - str.length() - offsLeft;
            if(offsRight < 0){
                offsRight = 0;
            }
            table.append("|");            
            for(int i=0; i<offsLeft; i++){
                table.append(" ");
            }
            table.append(str);
            for(int i=0; i<offsRight; i++){
                table.append(" ");
            }            
            // Only the last column closes the row with '|' and a newline.
            if(pos == (widths.length-1)){
                table.append("|\n");
            }
        }
    }
    
    public void addRow(String[] values){
        for(int i=0; i<values.length; i++){
            addCell(values[i], i, true);
        }
    }
    
    @Override
    public String toString(){
        // The bottom border is appended to the buffer itself, not to a copy.
        addDevider();
        return table.toString();
    }
}
