/*
 * Runs the same ISQLDao calls against InMemoryDao, which keeps Person rows in memory, using a
 * model built from annotations and a connection from FakeDataSourceForInMemory. One test goes
 * through insert, filtered and paged queries, count, update and delete in that order on the same
 * rows, so each step's expected names depend on the steps before it. The other test checks
 * DAOQueryUtil's helpers, which only build query objects.
 */
package com.drarara.commons.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarara.commons.dao.Beans.Person;
import com.drarara.commons.dao.impl.AndFilter;
import com.drarara.commons.dao.impl.FakeDataSourceForInMemory;
import com.drarara.commons.dao.impl.InMemoryDao;
import com.drarara.commons.dao.impl.NotFilter;
import com.drarara.commons.dao.impl.OrFilter;
import com.drarara.commons.dao.impl.OrderBy;
import com.drarara.commons.dao.impl.OrderByProp;
import com.drarara.commons.dao.impl.PropFilter;
import com.drarara.commons.dao.metadata.annot.AnnotationDAOModelFactory;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class InMemoryDaoTest {

    /**
     * Keeps names in result order, so assertions check order as well as membership.
     */
    private static List<String> names(List<Person> persons) {
        return persons.stream().map(Person::getName).collect(Collectors.toList());
    }

    @Test
    void sameCallsAsTheSQLDao() throws Exception {
        ISQLDao dao = new InMemoryDao(new AnnotationDAOModelFactory().createDAOModel(Person.class));
        long now = System.currentTimeMillis();
        try (Connection connection = new FakeDataSourceForInMemory().getConnection()) {
            connection.setAutoCommit(false);
            // Ann was created 1 h ago, Bob now and Cid 2 h ago; their ages are 34, 12 and 51.
            dao.insert(connection, new Person(1, "Ann", 34, new Date(now - 3_600_000)));
            dao.insert(connection, new Person(2, "Bob", 12, new Date(now)));
            dao.insert(connection, new Person(3, "Cid", 51, new Date(now - 7_200_000)));
            // Reusing id 1 fails with "PK violation" and leaves the three rows as they were.
            RuntimeException e = assertThrows(RuntimeException.class, () -> dao.insert(connection, new Person(1, "Again", 1, null)));
            assertEquals("PK violation", e.getMessage());
            connection.commit();

            OrderBy byAgeDesc = new OrderBy(OrderByProp.desc("age"));
            // All three are older than 10. Ordered by age descending they are Cid, Ann, Bob, and
            // PageCriteria(1, 2) skips one and takes two, giving Ann and Bob.
            assertEquals(Arrays.asList("Ann", "Bob"), names(dao.getObjects(connection, Person.class,
                    new DAOQuery(PropFilter.greater("age", 10), byAgeDesc, new PageCriteria(1, 2)))));
            // With no filter, getObject returns the first row of the ordering, the oldest person.
            assertEquals("Cid", dao.getObject(connection, Person.class, new DAOQuery(null, byAgeDesc)).getName());
            assertNull(dao.getObject(connection, Person.class, PropFilter.eq("name", "Zed")));
            // CurrentDateOffset(-1_800_000) means now minus 30 minutes, so only Ann and Cid were
            // created before it.
            assertEquals(Arrays.asList("Ann", "Cid"), names(dao.getObjects(connection, Person.class,
                    PropFilter.less("created", new CurrentDateOffset(-1_800_000)), new OrderBy(OrderByProp.asc("id")))));
            assertEquals(Arrays.asList("Bob", "Cid"), names(dao.getObjects(connection, Person.class,
                    new OrFilter(PropFilter.eq("name", "Bob"), PropFilter.in("id", Arrays.asList(3L))), new OrderBy(OrderByProp.asc("id")))));
            // "Age at most 34 and not Bob" leaves only Ann.
            assertEquals(1, dao.countObjects(connection, Person.class,
                    new AndFilter(PropFilter.lessEq("age", 34), new NotFilter(PropFilter.eq("name", "Bob")))));

            Person bob = dao.getObject(connection, Person.class, PropFilter.eq("id", 2L));
            bob.setAge(13);
            // The extra filter is applied on top of the primary key; no row is named "Other", so
            // nothing is updated.
            assertEquals(0, dao.update(connection, bob, PropFilter.eq("name", "Other")));
            assertEquals(1, dao.update(connection, bob));
            assertEquals(13, dao.getObject(connection, Person.class, PropFilter.eq("id", 2L)).getAge());
            assertEquals(1, dao.delete(connection, bob));
            // Only Cid, at 51, is 50 or older.
            assertEquals(1, dao.delete(connection, Person.class, PropFilter.greaterEq("age", 50)));
            assertEquals(Arrays.asList("Ann"), names(dao.getObjects(connection, Person.class)));
        }
    }

    @Test
    void queryHelpers() {
        IFilterDefinition base = PropFilter.eq("active", true);
        DAOQuery query = new DAOQuery(PropFilter.like("name", "A%"), new OrderBy(OrderByProp.desc("age")), new PageCriteria(0, 5));
        // The base filter is ANDed with the query's filter, the default order is appended after
        // the query's own ordering, and the paging is kept.
        DAOQuery applied = DAOQueryUtil.applyBaseFilter(query, base, new OrderBy(OrderByProp.asc("id")));
        assertEquals(new DAOQuery(new AndFilter(base, query.getFilter()),
                new OrderBy(OrderByProp.desc("age"), OrderByProp.asc("id")), new PageCriteria(0, 5)), applied);
        // With no query, the result holds only the base filter.
        assertEquals(new DAOQuery(base), DAOQueryUtil.applyBaseFilter(null, base, null));

        // Models clicks on a column: the first click sorts ascending, a second click on the same
        // column flips it to descending, and clicking another column makes that column the first
        // sort key.
        OrderBy byName = DAOQueryUtil.computeClickOrderBy(null, "name");
        assertEquals(new OrderBy(OrderByProp.asc("name")), byName);
        assertEquals(new OrderBy(OrderByProp.desc("name")), DAOQueryUtil.computeClickOrderBy(byName, "name"));
        assertTrue(DAOQueryUtil.computeClickOrderBy(byName, "age").getOrderByProps().get(0).getPropName().equals("age"));
    }
}
