/*
 * Runs SQLDao with the PostgreSQL dialect against a real database, tagged as a database test.
 * Before each test both tables are dropped and recreated and four people are inserted, so every
 * test starts from the same rows whatever an earlier test changed; the connection is closed after
 * each test. The tests cover CRUD with paging, how each filter becomes SQL (including nulls and
 * empty IN lists), view and class-indicator mappings, converted columns, and named-parameter
 * parsing in SQLStmt.
 */
package com.drarara.commons.dao;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.drarara.commons.dao.Beans.Adult;
import com.drarara.commons.dao.Beans.Cat;
import com.drarara.commons.dao.Beans.Dog;
import com.drarara.commons.dao.Beans.Person;
import com.drarara.commons.dao.impl.AndFilter;
import com.drarara.commons.dao.impl.NotFilter;
import com.drarara.commons.dao.impl.OrFilter;
import com.drarara.commons.dao.impl.OrderBy;
import com.drarara.commons.dao.impl.OrderByProp;
import com.drarara.commons.dao.impl.PropFilter;
import com.drarara.commons.dao.impl.SQLDao;
import com.drarara.commons.dao.metadata.annot.AnnotationDAOModelFactory;
import com.drarara.commons.sql.SQLStmt;
import com.drarara.commons.sql.exception.SQLCoreException;
import com.drarara.commons.sql.meta.DBMeta;
import com.drarara.commons.sql.meta.DBType;
import com.drarara.commons.sql.meta.SQLDialect;
import com.drarara.commons.util.junit.testsspeed.DBTests;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

@Tag(DBTests.TAG)
class SQLDaoPostgresTest {

    /**
     * JUnit creates a new instance for each test, so each test gets its own dao over Person,
     * Adult, Dog and Cat.
     */
    private final ISQLDao dao = new SQLDao(new AnnotationDAOModelFactory().createDAOModel(
            Person.class, Adult.class, Dog.class, Cat.class), SQLDialect.POSTGRESQL);
    private Connection connection;

    @BeforeEach
    void createTables() throws Exception {
        connection = PostgresDB.connect();
        // Dropping first lets the setup run again on a database that already has the tables.
        // DAO_ANIMAL holds both Dog and Cat rows, told apart by KIND.
        PostgresDB.execute(connection, "drop table if exists DAO_PERSON", "drop table if exists DAO_ANIMAL",
                "create table DAO_PERSON (ID bigint primary key, NAME varchar(50), AGE integer, CREATED timestamp,"
                        + " UID uuid, ACTIVE boolean, PHOTO bytea)",
                "create table DAO_ANIMAL (ID bigint primary key, NAME varchar(50), KIND varchar(3))");
        long now = System.currentTimeMillis();
        dao.insert(connection, new Person(1, "Ann", 34, new Date(now - 3_600_000)));
        dao.insert(connection, new Person(2, "Bob", 12, new Date(now)));
        dao.insert(connection, new Person(3, "Cid", 51, new Date(now - 7_200_000)));
        // Dan has no age and no creation time, so he drops out of every comparison on those
        // columns.
        dao.insert(connection, new Person(4, "Dan", null, null));
    }

    @AfterEach
    void close() throws Exception {
        connection.close();
    }

    private static List<String> names(List<? extends Person> persons) {
        return persons.stream().map(Person::getName).collect(Collectors.toList());
    }

    @Test
    void storesQueriesUpdatesAndDeletes() {
        // DBMeta reads the database type from the open connection.
        assertEquals(DBType.POSTGRESQL, DBMeta.getMeta(connection).getDBType());
        OrderBy byAgeDesc = new OrderBy(OrderByProp.desc("age"));
        // Dan's null age fails age > 10. The rest, ordered by age descending, are Cid, Ann, Bob,
        // and PageCriteria(1, 2) gives Ann and Bob.
        DAOQuery page = new DAOQuery(PropFilter.greater("age", 10), byAgeDesc, new PageCriteria(1, 2));
        assertEquals(Arrays.asList("Ann", "Bob"), names(dao.getObjects(connection, Person.class, page)));
        assertEquals("Cid", dao.getObject(connection, Person.class, new DAOQuery(PropFilter.notEq("age", null), byAgeDesc)).getName());
        assertNull(dao.getObject(connection, Person.class, PropFilter.eq("name", "Zed")));
        // A null filter counts all four rows.
        assertEquals(4, dao.countObjects(connection, Person.class, null));
        // Only Ann (34) and Cid (51) are 34 or older.
        assertEquals(2, dao.countObjects(connection, Person.class, PropFilter.greaterEq("age", 34)));

        Person bob = dao.getObject(connection, Person.class, PropFilter.eq("id", 2L));
        bob.setAge(13);
        // Updating by primary key changes exactly one row.
        assertEquals(1, dao.update(connection, bob));
        bob.setAge(99);
        // No row matches the extra filter, so age 99 is never written and the stored age stays 13,
        // as the read on 372 shows.
        assertEquals(0, dao.update(connection, bob, PropFilter.eq("name", "Other")));
        assertEquals(13, dao.getObject(connection, Person.class, PropFilter.eq("id", 2L)).getAge());

        assertEquals(1, dao.delete(connection, bob));
        // Ann and Cid are under 60. Bob is already gone and Dan's null age does not compare, so
        // only Dan remains.
        assertEquals(2, dao.delete(connection, Person.class, PropFilter.less("age", 60)));
        assertEquals(Arrays.asList("Dan"), names(dao.getObjects(connection, Person.class)));
    }

    @Test
    void filtersBecomeSQL() {
        OrderBy byId = new OrderBy(OrderByProp.asc("id"));
        // Bob matches on age 12 and Cid on the name pattern; results are ordered by id.
        assertEquals(Arrays.asList("Bob", "Cid"), names(dao.getObjects(connection, Person.class,
                new OrFilter(PropFilter.lessEq("age", 12), PropFilter.like("name", "C%")), byId)));
        assertEquals(Arrays.asList("Ann", "Cid"), names(dao.getObjects(connection, Person.class,
                PropFilter.in("id", Arrays.asList(1L, 3L)), byId)));
        // Comparing with null becomes a null test and matches only Dan; notEq with null, on 390,
        // matches the other three.
        assertEquals(Arrays.asList("Dan"), names(dao.getObjects(connection, Person.class, PropFilter.eq("age", null))));
        // An empty IN list matches no row, and its negation every row.
        assertEquals(0, dao.countObjects(connection, Person.class, PropFilter.in("id", Arrays.asList())));
        assertEquals(4, dao.countObjects(connection, Person.class, new NotFilter(PropFilter.in("id", Arrays.asList()))));
        assertEquals(3, dao.countObjects(connection, Person.class, PropFilter.notEq("age", null)));
        assertEquals(Arrays.asList("Ann", "Cid"), names(dao.getObjects(connection, Person.class,
                new AndFilter(PropFilter.notEq("name", "Bob"), new NotFilter(PropFilter.eq("name", "Dan"))), byId)));
        // BooleanCondition.TRUE and FALSE act as filters that match every row and no row.
        assertEquals(4, dao.countObjects(connection, Person.class, BooleanCondition.TRUE));
        assertEquals(0, dao.countObjects(connection, Person.class, BooleanCondition.FALSE));
        // Created more than 30 minutes ago: Ann (1 h) and Cid (2 h).
        assertEquals(Arrays.asList("Ann", "Cid"), names(dao.getObjects(connection, Person.class,
                PropFilter.less("created", new CurrentDateOffset(-1_800_000)), byId)));
        // The cutoff is now minus 60.5 seconds, and only Bob, inserted during setup, is newer than
        // that.
        assertEquals(Arrays.asList("Bob"), names(dao.getObjects(connection, Person.class,
                PropFilter.greater("created", new CurrentDateOffset(-60_500)), byId)));
    }

    @Test
    void viewAndClassIndicatorMappings() {
        // The Adult view returns Ann and Cid only.
        List<Adult> adults = dao.getObjects(connection, Adult.class, new OrderBy(OrderByProp.asc("name")));
        assertEquals(Arrays.asList("Ann", "Cid"), adults.stream().map(Adult::getName).collect(Collectors.toList()));

        dao.insert(connection, new Dog(1, "Rex"));
        dao.insert(connection, new Cat(2, "Tom"));
        dao.insert(connection, new Cat(3, "Kit"));
        // Three animals are stored, but Dog queries see only the one row whose KIND marks a dog.
        assertEquals("Rex", dao.getObjects(connection, Dog.class).get(0).getName());
        assertEquals(1, dao.countObjects(connection, Dog.class, null));
        assertEquals(1, dao.countObjects(connection, Cat.class, PropFilter.eq("name", "Tom")));
    }

    @Test
    void convertedPropertiesRoundTrip() {
        // uid, active and photo pass through their converters on update and come back unchanged.
        Person ann = dao.getObject(connection, Person.class, PropFilter.eq("id", 1L));
        UUID uid = UUID.randomUUID();
        ann.setUid(uid);
        ann.setActive(Boolean.TRUE);
        ann.setPhoto(new byte[] {1, 2, 3});
        dao.update(connection, ann);

        // The lookup shows that a UUID filter value binds against the uid column.
        Person read = dao.getObject(connection, Person.class, PropFilter.eq("uid", uid));
        assertEquals(uid, read.getUid());
        assertEquals(Boolean.TRUE, read.getActive());
        assertArrayEquals(new byte[] {1, 2, 3}, read.getPhoto());
        assertEquals(Long.valueOf(1), read.getId());
    }

    @Test
    void namedParametersBindEveryPlaceAndSkipLiteralsAndCasts() {
        // :A appears twice but is bound once, giving 20 + 20 = 40. "::int" is a PostgreSQL cast,
        // not a parameter. :B and :C sit inside quoted literals, one with a doubled quote, and are
        // left as text.
        SQLStmt stmt = new SQLStmt(connection, "select :A::int + :A::int as S, ':B' as T, 'it''s :C' as U");
        stmt.setParamValue("A", 20);
        List<String> row = stmt.queryList(rs -> rs.getObject("S") + "|" + rs.getObject("T") + "|" + rs.getObject("U"));
        stmt.close();
        assertEquals(Arrays.asList("40|:B|it's :C"), row);

        SQLStmt unbound = new SQLStmt(connection, "select :A as X");
        // Running with :A unbound, or setting a parameter the statement does not have, raises
        // SQLCoreException.
        assertThrows(SQLCoreException.class, () -> unbound.queryList(rs -> rs.getObject("X")));
        assertThrows(SQLCoreException.class, () -> unbound.setParamValue("NOPE", 1));
        unbound.close();

        // Inserting id 1 again breaks the primary key, and the error comes back as
        // SQLCoreException.
        assertThrows(SQLCoreException.class, () -> dao.insert(connection, new Person(1, "Again", 1, null)));
    }
}
