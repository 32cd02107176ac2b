-- Schema of the stand-in ODBC data source "Comint" (H2 in MSSQLServer mode, see stubs/sun/jdbc/odbc);
-- run on every connect. Only the columns the queries of src/main/java/SQL read or filter.
CREATE TABLE IF NOT EXISTS Comint (
  RECIPEID VARCHAR(50),
  RELEASE VARCHAR(20),
  CLASS VARCHAR(1),
  STEPCCS INT,
  TAG VARCHAR(100)
);
