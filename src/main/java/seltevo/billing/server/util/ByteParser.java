package seltevo.billing.server.util;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.Utils;

/**
 * Reads unsigned integers and byte slices at fixed offsets of a byte array. Any out-of-range read
 * throws BGException instead of an index error.
 */
public class ByteParser {
    private byte[] data;
    public ByteParser(byte[] data){
        this.data = data;
    }
    
    /**
     * Возвращает длину массива байтов
     */
    public int length() {
        return data == null ? 0 : data.length;
    }

    /**
     * Функция извлечения из массива данных целое число (становится на позицию
     * start_pos, читает length кол-во байтов )
     */
    public int getInt(int start_pos, int length, String param_name) throws BGException {
        // Big-endian read: the last byte of the field is the lowest. For example, bytes 01 02 at
        // start_pos with length 2 give 0x0102 = 258.
        int result = 0;
        // Requires non-null data, start_pos >= 0, length from 1 to 4, and start_pos + length <=
        // data.length. With length 4 a high bit of 1 gives a negative int.
        if((data != null) && (start_pos >= 0) && (length > 0) &&                
                (length <= 4) && (data.length - length >= start_pos)) {
            byte next = 0;
            for (int i = 0; i < length; i++) {
                next = data[start_pos + length - i - 1];
                result |= Utils.unsignedByteToInt(next) << (i * 8);
            }                                            	
        }else{
            throw new BGException("int parse error: can't find int param " + param_name + " with start pos = " + start_pos + "; and length = " + length);
        }
        return result;
    }

    /**
     * Функция извлечения из массива данных целое число (становится на позицию
     * start_pos, читает length кол-во байтов ) со сменой порядка байтов (big <->
     * little endian)
     */
    public int getIntSwap(int start_pos, int length, String param_name) throws BGException {
        // Little-endian read: the first byte is the lowest, so 01 02 gives 0x0201 = 513.
        int result = 0;
        if((data != null) && (start_pos >= 0) && (length > 0) &&                
                (length <= 4) && (data.length - length >= start_pos)) {
            byte next = 0;
            for (int i = 0; i < length; i++) {
                next = data[start_pos + i];
                result |= Utils.unsignedByteToInt(next) << (i * 8);
            }
        }else{
            throw new BGException("int parse error: can't find int param " + param_name + " with start pos = " + start_pos + "; and length = " + length);
        }
        return result;
    }
    
    /**
     * Функция извлечения из массива данных целое число (становится на позицию
     * start_pos, читает length кол-во байтов ) с обратным порядком байтов
     */
    public int getReverseInt(int start_pos, int length, String param_name) throws BGException {
        // Same byte order as getIntSwap; only the error message differs.
        int result = 0;
        if((data != null) && (start_pos >= 0) && (length > 0) &&                
                (length <= 4) && (data.length - length >= start_pos)) {
            byte next = 0;
            for (int i = 0; i < length; i++) {
                next = data[start_pos + i];
                result |= Utils.unsignedByteToInt(next) << (i * 8);
            }
        }else{
            throw new BGException("int reverse parse error: can't find int param " + param_name + " with start pos = " + start_pos + "; and length = " + length);
        }
        return result;
    }
    
    
    /**
     * Функция извлечения из массива данных целое число (становится на позицию
     * start_pos, читает length кол-во байтов )
     */
    public long getLong(int start_pos, int length, String param_name) throws BGException {
        // Big-endian, up to 8 bytes. The cast to long before shifting is needed; an int shift of
        // 32 or more would wrap.
        long result = 0;
        if((data != null) && (start_pos >= 0) && (length > 0) &&                
                (length <= 8) && (data.length - length >= start_pos)) {
            byte next = 0;
            for (int i = 0; i < length; i++) {
                next = data[start_pos + length - i - 1];
                result |= (long)Utils.unsignedByteToInt(next) << (i * 8);
            }  
        }else{
            throw new BGException("long parse error:can't find long param " + param_name + " with start pos = " + start_pos + "; and length = " + length);
        }
        return result;
    }    
    
    /**
     * Функция извлечения из массива данных целое число (становится на позицию
     * start_pos, читает length кол-во байтов ) с обратным порядком байтов
     */
    public long getReverseLong(int start_pos, int length, String param_name) throws BGException {
        // Little-endian long. For example, 01 00 00 00 00 00 00 00 gives 1.
        long result = 0;
        if((data != null) && (start_pos >= 0) && (length > 0) &&                
                (length <= 8) && (data.length - length >= start_pos)) {	
            byte next = 0;
            for (int i = 0; i < length; i++) {
                next = data[start_pos + i];
                result |= (long)Utils.unsignedByteToInt(next) << (i * 8);
            }
        }else{
            throw new BGException("long reverse parse error: can't find long param " + param_name + " with start pos = " + start_pos + "; and length = " + length);
        }
        
        return result;
    }
    
    
    /**
     * Функция возвращает копию length байтов, начиная с позиции start_pos
     */
    public byte[] getBytes(int start_pos, int length, String param_name) throws BGException {
        // Returns a new array, so the caller can change it without touching the parsed data. A
        // zero length throws instead of returning an empty array.
        byte result[] = null;
        if((data != null) && (start_pos >= 0) && (length > 0) &&                
                (data.length - length >= start_pos)) {
            result = new byte[length];
            System.arraycopy(data, start_pos, result, 0, length);
        }else{
            throw new BGException("bytes parse error: can't find byte[] param " + param_name + " with start pos = " + start_pos + "; and length = " + length);
        }
        return result;
    }

    /**
     * Функция возвращает length байтов, начиная с позиции start_pos, со сменой
     * порядка байт (big <-> little endian)
     */
    public byte[] getBytesSwap(int start_pos, int length, String param_name) throws BGException {
        // Returns the slice in reverse order. For example, 01 02 03 gives 03 02 01.
        byte[] result = null;
        if((data != null) && (start_pos >= 0) && (length > 0) &&                
                (data.length - length >= start_pos)) {
            result = new byte[length];
            for (int i = 0; i < length; i++) {
                result[i] = data[start_pos + length - 1 - i];
            }
        }else{
            throw new BGException("bytes parse error: can't find byte[] param " + param_name + " with start pos = " + start_pos + "; and length = " + length);
        }
        return result;
    }
}
