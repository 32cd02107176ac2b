-- Schema of the stand-in lab database "mclab" (H2 in MSSQLServer mode, see stubs/com/microsoft);
-- run on every connect. Only the columns the queries of src/main/java/SQL read or filter.
CREATE TABLE IF NOT EXISTS [Result Query] (
  ID INT,
  LimitID INT,
  TestNo INT,
  OrderCode VARCHAR(50),
  TestCode VARCHAR(50),
  Batchno VARCHAR(50),
  Status VARCHAR(20),
  Quality VARCHAR(50)
);
CREATE TABLE IF NOT EXISTS [ResultTest Query] (
  LimitID INT,
  ResultID INT,
  Name VARCHAR(50),
  Result DOUBLE,
  LSL DOUBLE,
  USL DOUBLE,
  Line INT
);
