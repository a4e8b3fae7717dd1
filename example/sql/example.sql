-- The example application's table (idempotent): psql -h 127.0.0.1 -U postgres -d test -f example/sql/example.sql
CREATE TABLE IF NOT EXISTS example_item (
	item_id integer PRIMARY KEY,
	item_name varchar(30) NOT NULL,
	quantity numeric(8,2),
	due_date date
);
