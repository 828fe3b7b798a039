/*
 * Builds DAO models in two ways and checks the mappings they give. AnnotationDAOModelFactory reads
 * the annotated beans, and DAOModelFactory parses an XML mapping document from bytes. Both return
 * an IDAOModel whose class mappings are looked up by the POJO's class name; each mapping carries a
 * table, view SQL or class indicator, plus a column, converter and flags for every property.
 */
package com.drarara.commons.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarara.commons.dao.metadata.DAOModelFactory;
import com.drarara.commons.dao.metadata.IDAOClassMapping;
import com.drarara.commons.dao.metadata.IDAOModel;
import com.drarara.commons.dao.metadata.IDAOPropertyMapping;
import com.drarara.commons.dao.metadata.annot.AnnotationDAOModelFactory;
import com.drarara.commons.sql.conversion.Varchar2BooleanConverter;

import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ModelFactoryTest {

    @Test
    void annotatedClassesGiveTableViewAndIndicatorMappings() {
        // One model holds all three classes, each found by its fully qualified name.
        IDAOModel model = new AnnotationDAOModelFactory().createDAOModel(Beans.Person.class, Beans.Adult.class, Beans.Dog.class);

        IDAOClassMapping person = model.getClassMapping(Beans.Person.class.getName());
        assertEquals("DAO_PERSON", person.getTableName());
        // The class mapping holds the primary key list; its first entry here maps to the ID
        // column.
        assertEquals("ID", person.getPKPropertyMappings().get(0).getColumnName());
        IDAOPropertyMapping active = person.getPropertyMapping("active");
        assertEquals("ACTIVE", active.getColumnName());
        // active carries a Varchar2BooleanConverter, while name has no converter.
        assertEquals(Varchar2BooleanConverter.class.getName(), active.getConverterClassName());
        assertNull(person.getPropertyMapping("name").getConverterClassName());
        // created is not updatable, so updates leave the stored creation time unchanged.
        assertFalse(person.getPropertyMapping("created").isUpdatable());

        IDAOClassMapping adult = model.getClassMapping(Beans.Adult.class.getName());
        // Adult maps to SQL that selects from DAO_PERSON instead of to a table.
        assertTrue(adult.getViewSQL().startsWith("select ID, NAME from DAO_PERSON"));

        IDAOClassMapping dog = model.getClassMapping(Beans.Dog.class.getName());
        // Dog rows are told apart by the KIND column holding "DOG".
        assertEquals("KIND", dog.getClassIndicatorColumnName());
        assertEquals("DOG", dog.getClassIndicatorValue());
    }

    @Test
    void xmlMappingGivesTheSameModel() {
        // a.Order has a table, a primary key and a label property that is not updatable; a.View
        // has only view SQL.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<m:DAOMapping xmlns:m=\"http://www.vendor.example/xml/daoMapping\">\n"
                + "  <classMapping pojoClassName=\"a.Order\" tableName=\"ORDERS\">\n"
                + "    <propertyMapping propName=\"id\" columnName=\"ID\"/>\n"
                + "    <propertyMapping propName=\"label\" columnName=\"LABEL\" updatable=\"false\""
                + " converterClassName=\"x.Conv\" propTypeClassName=\"java.lang.String\"/>\n"
                + "    <primaryKey><prop name=\"id\"/></primaryKey>\n"
                + "  </classMapping>\n"
                + "  <classMapping pojoClassName=\"a.View\"><viewSQL>select 1 as ID</viewSQL></classMapping>\n"
                + "</m:DAOMapping>";
        IDAOModel model = new DAOModelFactory().createDAOModel(xml.getBytes(StandardCharsets.UTF_8));

        IDAOClassMapping order = model.getClassMapping("a.Order");
        assertEquals("ORDERS", order.getTableName());
        assertEquals("id", order.getPKPropertyMappings().get(0).getPropertyName());
        IDAOPropertyMapping label = order.getPropertyMapping("label");
        assertFalse(label.isUpdatable());
        // The XML gives no insertable attribute for label, and it comes back true.
        assertTrue(label.isInsertable());
        assertEquals("x.Conv", label.getConverterClassName());
        // Property mappings keep the order in which the document declares them.
        assertEquals("[id, label]", order.getPropertyMappings().stream().map(IDAOPropertyMapping::getPropertyName)
                .collect(Collectors.toList()).toString());
        assertEquals("select 1 as ID", model.getClassMapping("a.View").getViewSQL());
    }
}
