package com.drarara.commons.example;

import com.drarara.commons.dao.DAOQuery;
import com.drarara.commons.dao.ISQLDao;
import com.drarara.commons.dao.PageCriteria;
import com.drarara.commons.dao.impl.FakeDataSourceForInMemory;
import com.drarara.commons.dao.impl.InMemoryDao;
import com.drarara.commons.dao.impl.OrderBy;
import com.drarara.commons.dao.impl.OrderByProp;
import com.drarara.commons.dao.impl.PropFilter;
import com.drarara.commons.dao.impl.SQLDao;
import com.drarara.commons.dao.metadata.IDAOModel;
import com.drarara.commons.dao.metadata.annot.AnnotationDAOModelFactory;
import com.drarara.commons.dao.metadata.annot.DAOColMapping;
import com.drarara.commons.dao.metadata.annot.DAOTableMapping;
import com.drarara.commons.sql.meta.DBMeta;
import com.drarara.commons.util.groovy.GroovyEvaluatorService;
import com.drarara.commons.util.tableexp.TableMetaData;
import com.drarara.commons.util.tableexp.csv.CSVConfig;
import com.drarara.commons.util.tableexp.csv.CSVReader;
import com.drarara.commons.util.tableexp.csv.CSVTableWriter;

import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Stores books with a DAO (PostgreSQL when a JDBC URL is given, else in memory), reads some back with
 * a filter, an order and a page, exports them as CSV, reads the CSV back and fills a Groovy template.
 */
public class Example {

    /**
     * Fields map to columns through annotations, but the query refers to them by property name.
     * The public no-argument constructor and setters are there because the DAO is given only
     * Book.class to build its results.
     */
    @DAOTableMapping(tableName = "EXAMPLE_BOOK")
    public static class Book {
        @DAOColMapping(colName = "ID", pk = true)
        private Long id;
        @DAOColMapping(colName = "TITLE")
        private String title;
        @DAOColMapping(colName = "PUBLISHED")
        private Integer published;

        public Book() {
        }

        Book(long id, String title, int published) {
            this.id = id;
            this.title = title;
            this.published = published;
        }

        public Long getId() { return id; }
        public void setId(Long id) { this.id = id; }
        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public Integer getPublished() { return published; }
        public void setPublished(Integer published) { this.published = published; }
    }

    public static void main(String[] args) throws Exception {
        IDAOModel model = new AnnotationDAOModelFactory().createDAOModel(Book.class);
        ISQLDao dao;
        Connection connection;
        // The first argument, when present, is a JDBC URL.
        if (args.length > 0) {
            connection = DriverManager.getConnection(args[0]);
            try (Statement statement = connection.createStatement()) {
                // The table is dropped and recreated so reruns start empty and the fixed primary
                // keys 1 to 5 don't clash. The columns must match the Book annotations.
                statement.execute("drop table if exists EXAMPLE_BOOK");
                statement.execute("create table EXAMPLE_BOOK (ID bigint primary key, TITLE varchar(100), PUBLISHED integer)");
            }
            // The SQL dialect comes from the connection's metadata, so the DAO builds its SQL for
            // whichever database the URL points to.
            dao = new SQLDao(model, DBMeta.getMeta(connection).getDialect());
        } else {
            // The in-memory DAO still gets a connection, so every call below is written once for
            // both paths.
            connection = new FakeDataSourceForInMemory().getConnection();
            dao = new InMemoryDao(model);
        }
        try {
            for (Book book : Arrays.asList(new Book(1, "Dune", 1965), new Book(2, "Emma", 1815),
                    new Book(3, "Neuromancer", 1984), new Book(4, "Solaris", 1961), new Book(5, "Ubik", 1969))) {
                dao.insert(connection, book);
            }
            // Four books are from 1950 on (1961, 1965, 1969 and 1984). Ascending order with a page
            // size of 3 gives Solaris, Dune and Ubik, and Emma is filtered out.
            List<Book> books = dao.getObjects(connection, Book.class, new DAOQuery(PropFilter.greaterEq("published", 1950),
                    new OrderBy(OrderByProp.asc("published")), new PageCriteria(0, 3)));
            // The count is run with a null query, and the message reports it as the number of
            // books stored.
            System.out.println("Stored " + dao.countObjects(connection, Book.class, null) + " books "
                    + (args.length > 0 ? "in PostgreSQL" : "in memory") + "; the first 3 from 1950 on, oldest first:");
            for (Book book : books) {
                System.out.println("  " + book.getPublished() + " " + book.getTitle());
            }

            StringWriter csv = new StringWriter();
            CSVTableWriter writer = new CSVTableWriter(csv);
            // Metadata must be set before the header, and each row array follows the same column
            // order of id, title, published.
            writer.initMetaData(new TableMetaData("id", "title", "published"));
            writer.writeHeader();
            for (Book book : books) {
                writer.writeRow(new Object[] {book.getId(), book.getTitle(), book.getPublished()});
            }
            writer.writeFooter();
            System.out.print("As CSV:\n" + csv);

            // The header row is read first, and only then are the rows counted.
            CSVReader reader = new CSVReader(new StringReader(csv.toString()), CSVConfig.SEMICOLON_SV);
            String[] header = reader.readRow();
            System.out.println("Read back " + reader.computeNbRows() + " rows of columns " + Arrays.toString(header));

            System.out.println(new GroovyEvaluatorService().evaluateString(
                    "${books.size()} books, the newest is ${books[-1].title} (${books[-1].published})", Map.of("books", books)));
        } finally {
            connection.close();
        }
    }
}
