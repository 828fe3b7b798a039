/*
 * Declares annotated test beans. Person maps the DAO_PERSON table with converters on several
 * columns, Adult maps the adult_view.sql resource instead of a table, and Dog and Cat share the
 * DAO_ANIMAL table, told apart by the KIND column. Each class keeps its mapped fields private
 * behind plain getters and setters.
 */
package com.drarara.commons.dao;

import com.drarara.commons.dao.metadata.annot.DAOColMapping;
import com.drarara.commons.dao.metadata.annot.DAOTableMapping;
import com.drarara.commons.sql.conversion.BigDecimal2LongConverter;
import com.drarara.commons.sql.conversion.Blob2ByteArrayConverter;
import com.drarara.commons.sql.conversion.ByteArray2UUIDConverter;
import com.drarara.commons.sql.conversion.Varchar2BooleanConverter;

import java.util.Date;
import java.util.UUID;

/**
 * Mapped beans shared by the DAO tests.
 */
public class Beans {

    @DAOTableMapping(tableName = "DAO_PERSON")
    public static class Person {
        /**
         * The converter reads any Number as a Long and writes a BigDecimal, e.g. BigDecimal 42 to
         * 42L and back.
         */
        @DAOColMapping(colName = "ID", pk = true, converterClass = BigDecimal2LongConverter.class)
        private Long id;
        @DAOColMapping(colName = "NAME")
        private String name;
        @DAOColMapping(colName = "AGE")
        private Integer age;
        /**
         * Marked updatable = false, unlike every other Person column.
         */
        @DAOColMapping(colName = "CREATED", updatable = false)
        private Date created;
        /**
         * Stored as 16 bytes through ByteArray2UUIDConverter, most significant half first.
         */
        @DAOColMapping(colName = "UID", converterClass = ByteArray2UUIDConverter.class)
        private UUID uid;
        /**
         * Written as "Y" or "N"; on reading, "Y", "1" or "true" in any case mean true, other text
         * means false, and null stays null.
         */
        @DAOColMapping(colName = "ACTIVE", converterClass = Varchar2BooleanConverter.class)
        private Boolean active;
        /**
         * A BLOB is read fully into the array; on writing, the array goes out unchanged.
         */
        @DAOColMapping(colName = "PHOTO", converterClass = Blob2ByteArrayConverter.class)
        private byte[] photo;

        public Person() {
        }

        /**
         * Sets only the four basic columns; uid, active and photo stay null, and the primitive id
         * is boxed into the Long field.
         */
        public Person(long id, String name, Integer age, Date created) {
            this.id = id;
            this.name = name;
            this.age = age;
            this.created = created;
        }

        public Long getId() { return id; }
        public void setId(Long id) { this.id = id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public Integer getAge() { return age; }
        public void setAge(Integer age) { this.age = age; }
        public Date getCreated() { return created; }
        public void setCreated(Date created) { this.created = created; }
        public UUID getUid() { return uid; }
        public void setUid(UUID uid) { this.uid = uid; }
        public Boolean getActive() { return active; }
        public void setActive(Boolean active) { this.active = active; }
        public byte[] getPhoto() { return photo; }
        public void setPhoto(byte[] photo) { this.photo = photo; }
    }

    /**
     * Declares no tableName, only a view resource, and no constructors, so Java supplies the
     * no-argument one.
     */
    @DAOTableMapping(viewSQLRes = "adult_view.sql")
    public static class Adult {
        @DAOColMapping(colName = "ID", pk = true)
        private Long id;
        @DAOColMapping(colName = "NAME")
        private String name;

        public Long getId() { return id; }
        public void setId(Long id) { this.id = id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
    }

    /**
     * Dog and Cat name the same table and indicator column and differ only in KIND's value, DOG
     * here and CAT on Cat.
     */
    @DAOTableMapping(tableName = "DAO_ANIMAL", classIndicatorColumnName = "KIND", classIndicatorValue = "DOG")
    public static class Dog {
        @DAOColMapping(colName = "ID", pk = true)
        private Long id;
        @DAOColMapping(colName = "NAME")
        private String name;

        public Dog() {
        }

        public Dog(long id, String name) {
            this.id = id;
            this.name = name;
        }

        public Long getId() { return id; }
        public void setId(Long id) { this.id = id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
    }

    @DAOTableMapping(tableName = "DAO_ANIMAL", classIndicatorColumnName = "KIND", classIndicatorValue = "CAT")
    public static class Cat {
        @DAOColMapping(colName = "ID", pk = true)
        private Long id;
        @DAOColMapping(colName = "NAME")
        private String name;

        public Cat() {
        }

        public Cat(long id, String name) {
            this.id = id;
            this.name = name;
        }

        public Long getId() { return id; }
        public void setId(Long id) { this.id = id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
    }
}
