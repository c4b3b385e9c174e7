package ru.seltevo.bgbilling.kernel.container.ws.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;

import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttr;

/**
 * A set of ids in a JSON service argument may come as an array or as the string "1,2,3".
 */
public class JsonWsHandlerTest
{
    @Test
    public void idSetFromStringOrArray()
        throws Exception
    {
        ObjectMapper mapper = new ObjectMapper();
        // The string "1,2" is split on commas into {1, 2}. The array [3, 4] is read element by
        // element. Both must give the same type of set.
        assertEquals(Set.of(1, 2), mapper.readValue("{\"type\": \"Boolean\", \"entitySpecAttrIds\": \"1,2\"}", FilterEntityAttr.class).getEntitySpecAttrIds());
        assertEquals(Set.of(3, 4), mapper.readValue("{\"type\": \"Boolean\", \"entitySpecAttrIds\": [3, 4]}", FilterEntityAttr.class).getEntitySpecAttrIds());
    }
}
